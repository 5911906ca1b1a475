package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.Set;

/**
 * Contains the current team and channel settings.
 */
@JsonData
public class LoadTeamSettingsResponse {

    /**
     * TeamSettingsDescription does not override equals, so this set keeps entries distinct by
     * identity only.
     */
    private Set<TeamSettingsDescription> teams;

    /**
     * Creates a new response object with a set of teams.
     *
     * @param teams set of teams
     */
    public LoadTeamSettingsResponse( Set<TeamSettingsDescription> teams ) {
        this.teams = teams;
    }

}
