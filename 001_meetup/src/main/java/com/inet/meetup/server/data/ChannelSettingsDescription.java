package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.Map;

/**
 * Contains the settings for a team's channel.
 */
@JsonData
public class ChannelSettingsDescription {

    /**
     * A String, like teamId, so it can hold a temporary id such as NEW1 instead of a GUID.
     */
    private String id;

    private String teamId;

    private String displayName;

    private String description;

    private Map<GUID, MemberDescription> memberGroups;

    private Map<GUID, MemberDescription> memberUsers;

    /**
     * isNew and deleted are never set by the public constructor. They stay false unless filled
     * from JSON.
     */
    private boolean isNew;

    private boolean deleted;

    /**
     * Used by JSON deserialization. Any field the input omits stays null, or false for the flags.
     */
    private ChannelSettingsDescription() {
        // for json
    }

    /**
     * Defines the settings for a channel.
     *
     * @param id ID of the channel
     * @param teamId ID of the team the channel belongs to (if the channel is new, this will be the temporary team id like NEW1 or NEW2, ...)
     * @param displayName display name of the channel
     * @param description description of the channel
     * @param memberGroups channel member groups
     * @param memberUsers channel member users
     */
    public ChannelSettingsDescription( String id, String teamId, String displayName, String description,
                                       Map<GUID, MemberDescription> memberGroups, Map<GUID, MemberDescription> memberUsers ) {
        this.id = id;
        this.teamId = teamId;
        this.displayName = displayName;
        this.description = description;
        // The member maps are stored as passed, not copied, and the getters return the same map
        // instances.
        this.memberGroups = memberGroups;
        this.memberUsers = memberUsers;
    }

    /**
     * The ID of the channel
     *
     * @return the ID
     */
    public String getId() {
        return id;
    }

    /**
     * The ID of the team that contains this channel
     *
     * @return the ID
     */
    public String getTeamId() {
        return teamId;
    }

    /**
     * The display name of the channel.
     *
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The description of the channel.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * The member groups of this channel.
     *
     * @return the groups
     */
    public Map<GUID, MemberDescription> getMemberGroups() {
        return memberGroups;
    }

    /**
     * The member users of this channel.
     *
     * @return the users
     */
    public Map<GUID, MemberDescription> getMemberUsers() {
        return memberUsers;
    }

    /**
     * Returns true if the channel has been remove.
     *
     * @return true if removed
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns true if this is a new channel.
     *
     * @return true if new
     */
    public boolean isNew() {
        return isNew;
    }
}
