package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Send as part of the delete message request.
 */
@JsonData
public class DeleteMessageRequest {

    /**
     * Both ids come only from the request JSON. Either is null when the client omits it.
     */
    private GUID channelId;

    private GUID messageId;

    /**
     * Returns the channel ID of this request.
     *
     * @return channel id
     */
    public GUID getChannelId() {
        return channelId;
    }

    /**
     * Returns the message ID of this request.
     *
     * @return message id
     */
    public GUID getMessageId() {
        return messageId;
    }

}
