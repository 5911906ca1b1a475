package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains a team. This data are read only for a normal user.
 */
@JsonData
public class TeamSettingsDescription {

    /**
     * A String, since a new team carries a temporary id such as NEW1.
     */
    private String id;

    private String displayName;

    private Map<GUID, MemberDescription> adminGroups;

    private Map<GUID, MemberDescription> adminUsers;

    private Map<GUID, MemberDescription> memberGroups;

    private Map<GUID, MemberDescription> memberUsers;

    // add all channels which are changed relativ to the local/cached version
    private Set<ChannelSettingsDescription> channels = new HashSet<>();

    /**
     * isNew and deleted are set only from JSON. The public constructor leaves both false.
     */
    private boolean isNew;

    private boolean deleted;

    /**
     * Field initializers still run here, so channels starts as an empty set unless the JSON
     * supplies one.
     */
    private TeamSettingsDescription() {
        // for json
    }

    /**
     * Defines the settings for a team.
     *
     * @param id ID of the team (if the team is new, this will be the temporary team id like NEW1 or NEW2, ...)
     * @param displayName display name of the team
     * @param adminGroups team admin groups
     * @param adminUsers team admin users
     * @param memberGroups team member groups
     * @param memberUsers team member users
     */
    public TeamSettingsDescription( String id, String displayName, Map<GUID, MemberDescription> adminGroups,
                                    Map<GUID, MemberDescription> adminUsers, Map<GUID, MemberDescription> memberGroups,
                                    Map<GUID, MemberDescription> memberUsers ) {
        this.id = id;
        this.displayName = displayName;
        this.adminGroups = adminGroups;
        this.adminUsers = adminUsers;
        this.memberGroups = memberGroups;
        // The maps are stored as passed, not copied.
        this.memberUsers = memberUsers;
    }

    /**
     * Adds a channel to the list.
     *
     * @param channel channel settings
     */
    public void addChannel( ChannelSettingsDescription channel ) {
        // ChannelSettingsDescription does not override equals. Adding the same object twice keeps
        // one copy, but two distinct objects with the same id are both kept.
        this.channels.add( channel );
    }

    /**
     * The ID of the team.
     *
     * @return the ID
     */
    public String getId() {
        return id;
    }

    /**
     * The display name of the team.
     *
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The admin groups of this team.
     *
     * @return the groups
     */
    public Map<GUID, MemberDescription> getAdminGroups() {
        return adminGroups;
    }

    /**
     * The admin users of this team.
     *
     * @return the users
     */
    public Map<GUID, MemberDescription> getAdminUsers() {
        return adminUsers;
    }

    /**
     * The member groups of this team.
     *
     * @return the groups
     */
    public Map<GUID, MemberDescription> getMemberGroups() {
        return memberGroups;
    }

    /**
     * The member users of this team.
     *
     * @return the users
     */
    public Map<GUID, MemberDescription> getMemberUsers() {
        return memberUsers;
    }

    /**
     * The channels of this team.
     *
     * @return the channels
     */
    public Set<ChannelSettingsDescription> getChannels() {
        // Returns the live set. Changes by the caller alter this object.
        return channels;
    }

    /**
     * Returns true if the team has been removed.
     *
     * @return true if removed
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns true if this is a new team.
     *
     * @return true if new
     */
    public boolean isNew() {
        return isNew;
    }
}
