package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Contains changes team and channel settings.
 */
@JsonData
public class SaveTeamSettingsRequest {

    /**
     * Null when the client omits the list. Nothing here replaces it with an empty one.
     */
    private List<TeamSettingsDescription> changedTeams;

    /**
     * Required for JSON deserialization
     */
    private SaveTeamSettingsRequest() {
    }

    /**
     * Gets a list of all changed teams
     *
     * @return list of teams
     */
    public List<TeamSettingsDescription> getChangedTeams() {
        return changedTeams;
    }
}
