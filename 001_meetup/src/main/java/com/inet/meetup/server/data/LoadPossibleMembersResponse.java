package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Defines all possible members (users and groups) which can be added or removed to an existing team or channel.
 */
@JsonData
public class LoadPossibleMembersResponse {

    private List<PossibleMember> options;

    /**
     * Passed separately from options, so it need not equal options.size().
     */
    private int totalCount;

    /**
     * Creates a new response object with a list of possible members (users and groups).
     *
     * @param options list of possible members
     * @param totalCount total number of possible members
     */
    public LoadPossibleMembersResponse( List<PossibleMember> options, int totalCount ) {
        this.options = options;
        this.totalCount = totalCount;
    }

}
