package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Send as part of the update message request.
 *
 */
@JsonData
public class UpdateMessageRequest {

    /**
     * All three fields come only from the request JSON. Each is null when omitted.
     */
    private GUID channelId;

    private String text;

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
     * Returns the message text of this request.
     *
     * @return message text
     */
    public String getText() {
        return text;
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
