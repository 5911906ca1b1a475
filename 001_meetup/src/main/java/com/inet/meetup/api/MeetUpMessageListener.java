package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.meetup.api.model.MeetUpMessage;

/**
 * A Callback to receive messages
 */
@InternalApi
public interface MeetUpMessageListener
{
    /**
     * Called before a message was added
     *
     * @param channelId the channel of the message
     * @param msg the new message
     */
    void beforeMessageAdded(GUID channelId, MeetUpMessage msg);

    /**
     * Called after a message was added
     *
     * @param channelId the channel of the message
     * @param msg the new message
     */
    void messageAdded(GUID channelId, MeetUpMessage msg);

    /**
     * Called before the message is changed
     *
     * @param channelId the channel of the message
     * @param msg the message with the changes
     */
    void beforeMessageChanged(GUID channelId, MeetUpMessage msg);

    /**
     * Called after the message was changed
     *
     * @param channelId the channel of the message
     * @param msg the message
     */
    void messageChanged(GUID channelId, MeetUpMessage msg);

    /**
     * The message was deleted
     *
     * @param channelId the channel of the message
     * @param message the message
     */
    void messageDeleted(GUID channelId, MeetUpMessage message);
}
