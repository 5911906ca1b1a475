package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Sent by the client to start a direct message
 */
@JsonData
public class StartDMRequest {

    /**
     * Set only by deserialization. It is null when omitted.
     */
    private GUID userId;

    private StartDMRequest() {
        // for json
    }

    /**
     * Gets the user ID
     *
     * @return GUID of the user
     */
    public GUID getUserId() {
        return userId;
    }
}
