package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Sent by the client to leave a DM
 */
@JsonData
public class LeaveDMRequest {

    /**
     * Set only by deserialization. It is null when the client omits the channel id.
     */
    private GUID channelId;

    private LeaveDMRequest() {
        // for json
    }

    /**
     * Gets the channel ID of the direct message
     *
     * @return GUID of the channel
     */
    public GUID getChannelId() {
        return channelId;
    }
}
