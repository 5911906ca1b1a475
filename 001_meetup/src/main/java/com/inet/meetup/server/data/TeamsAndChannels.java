package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * All teams and channels for the available teams for the current user.
 */
@JsonData
public class TeamsAndChannels {

    private List<TeamDescription> teams;

    /**
     * Passed separately from teams, so it can be true while teams is empty.
     */
    private boolean hasAtLeastOneTeam;

    /**
     * teamsAdmin and meetUpAdmin are independent flags. The constructor does not derive one from
     * the other.
     */
    private boolean teamsAdmin;

    private boolean meetUpAdmin;

    /**
     * Creates a list of all teams and channels available for the current user.
     *
     * @param teams list of available teams and channels, this list contains only teams where the user is a member or channels where the user
     *            is a member
     * @param hasAtLeastOneTeam for a team admin it is true when there is at least one team
     * @param teamsAdmin true for users that have the rights of a team admin
     * @param meetUpAdmin true for users that have the rights of a meet-up admin
     */
    public TeamsAndChannels( List<TeamDescription> teams, boolean hasAtLeastOneTeam, boolean teamsAdmin, boolean meetUpAdmin ) {
        this.teams = teams;
        this.hasAtLeastOneTeam = hasAtLeastOneTeam;
        this.teamsAdmin = teamsAdmin;
        this.meetUpAdmin = meetUpAdmin;
    }

}
