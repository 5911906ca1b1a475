package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Request sent by the client to copy a link
 */
@JsonData
public class ChannelTargetMessageRequest {

    /**
     * Filled only from the request JSON. It is null when the client omits it.
     */
    private GUID messageId;

    /**
     * Message ID of the requested message
     *
     * @return messageId
     */
    public GUID getMessageId() {
        return messageId;
    }
}
