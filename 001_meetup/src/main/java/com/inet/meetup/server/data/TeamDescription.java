package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.List;

/**
 * Defines a team.
 *
 */
@JsonData
public class TeamDescription {

    private GUID id;

    private String displayName;

    /**
     * Not filtered here. The caller must pass all channels for an admin and only public ones
     * otherwise.
     */
    private List<ChannelDescription> channels;

    private boolean admin;

    /**
     * Creates a new TeamDescription.
     *
     * @param id teams GUID
     * @param displayName teams name
     * @param channels lists of all channels in the team
     * @param admin for a team admin it contains all channels otherwise only the public channels
     */
    public TeamDescription( GUID id, String displayName, List<ChannelDescription> channels, boolean admin ) {
        this.id = id;
        this.displayName = displayName;
        this.channels = channels;
        this.admin = admin;
    }
}
