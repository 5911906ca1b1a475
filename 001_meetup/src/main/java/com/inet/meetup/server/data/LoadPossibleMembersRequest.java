package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.Set;

/**
 * Sends information to get all possible members (users and groups) which could be added or
 * removed from an existing team or channel by an admin.
 */
@JsonData
public class LoadPossibleMembersRequest {

    private String filter;

    /**
     * chunkSize and currentSize are primitive ints, so an omitted value reads as 0, not null.
     */
    private int chunkSize;

    private int currentSize;

    /**
     * Both id sets come only from JSON and are null when omitted.
     */
    private Set<GUID> teamMemberGroupIds;

    private Set<GUID> teamMemberUserIds;

    /**
     * Null when the client sends no search id.
     */
    private String searchId;

    /**
     * Required for JSON deserialization
     */
    private LoadPossibleMembersRequest() {
    }

    /**
     * Gets the filter
     *
     * @return filter text
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Gets the chunk size, which defines the number of results to load
     *
     * @return chunk size
     */
    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * Gets the current size
     *
     * @return current size
     */
    public int getCurrentSize() {
        return currentSize;
    }

    /**
     * Gets the team member group IDs for the target members
     *
     * @return group IDs
     */
    public Set<GUID> getTeamMemberGroupIds() {
        return teamMemberGroupIds;
    }

    /**
     * Gets the team member user IDs for the target members
     *
     * @return user IDs
     */
    public Set<GUID> getTeamMemberUserIds() {
        return teamMemberUserIds;
    }

    /**
     * Gets the server side search ID. This "search object" can be used to get the matching users step by step.
     *
     * @return search id
     */
    public String getSearchId() {
        return searchId;
    }
}
