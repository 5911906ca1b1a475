package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.Map;

/**
 * Contains the mapped team and channel IDs.
 */
@JsonData
public class SaveTeamSettingsResponse {

    /**
     * Keyed by String, which allows temporary team ids such as NEW1 that are not GUIDs.
     */
    private Map<String, String> mappedTeamIds;

    private Map<String, String> mappedChannelIds;

    /**
     * Creates a new response object with the mapped team and channel IDs.
     *
     * @param mappedTeamIds map of mapped team IDs
     * @param mappedChannelIds map of mapped channel IDs
     */
    public SaveTeamSettingsResponse( Map<String, String> mappedTeamIds, Map<String, String> mappedChannelIds ) {
        this.mappedTeamIds = mappedTeamIds;
        this.mappedChannelIds = mappedChannelIds;
    }

}
