package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Data Transfer Object for request response to check the access to a channel or the custom
 * URL link of a specific message.
 */
@JsonData
public class CheckChannelAccessRequestAndResponse {

    /**
     * No constructor or setter assigns these. Both come only from JSON, and either is null when
     * omitted.
     */
    private GUID channelId;

    private GUID messageId;

    /**
     * Channel ID of the requested channel
     *
     * @return channelId
     */
    public GUID getChannelId() {
        return channelId;
    }

    /**
     * Message ID of the requested message
     *
     * @return messageId
     */
    public GUID getMessageId() {
        return messageId;
    }

}
