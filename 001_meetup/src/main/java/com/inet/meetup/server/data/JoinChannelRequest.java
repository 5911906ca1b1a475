package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Data Transfer Object for request to join a channel or jumping to a specific message.
 */
@JsonData
public class JoinChannelRequest {

    private GUID channelId;

    /**
     * Optional. It is null when the client names no message to scroll to.
     */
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
     * Optional Message ID of a specific message in the channel at which the scrolling starts
     *
     * @return messageId
     */
    public GUID getMessageId() {
        return messageId;
    }

}
