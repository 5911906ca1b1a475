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
     * @param teamId the team of the message
     * @param msg the new message
     */
    void beforeMessageAdded(GUID teamId, MeetUpMessage msg);

    /**
     * Called after a message was added
     *
     * @param teamId the team of the message
     * @param msg the new message
     */
    void messageAdded(GUID teamId, MeetUpMessage msg);

    /**
     * Called before the message is changed
     *
     * @param teamId the team of the message
     * @param msg the message with the changes
     */
    void beforeMessageChanged(GUID teamId, MeetUpMessage msg);

    /**
     * Called after the message was changed
     *
     * @param teamId the team of the message
     * @param msg the message
     */
    void messageChanged(GUID teamId, MeetUpMessage msg);

    /**
     * The message was deleted
     *
     * @param teamId the team of the message
     * @param message the message
     */
    void messageDeleted(GUID teamId, MeetUpMessage message);
}
