package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Contains a channel GUID.
 */
@JsonData
public class CreateFirstTeamResponse {

    private GUID channelId;

    /**
     * Creates a new response object with a GUID.
     *
     * @param channelId GUID of the channel
     */
    public CreateFirstTeamResponse( GUID channelId ) {
        // Stored as given. The constructor does not reject a null channel id.
        this.channelId = channelId;
    }

}
