package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Contains a response id for starting a direct message
 */
@JsonData
public class StartDMResponse {

    private GUID channelId;

    /**
     * Create a new instance of StartDMResponse.
     *
     * @param channelId the channel ID
     */
    public StartDMResponse( GUID channelId ) {
        // Stored as given. The constructor does not reject null.
        this.channelId = channelId;
    }
}
