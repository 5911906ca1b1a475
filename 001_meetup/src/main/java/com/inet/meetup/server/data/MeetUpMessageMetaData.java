package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contains the left to right order of all messages of a channel.
 */
@JsonData
public class MeetUpMessageMetaData {

    /**
     * A copy-on-write list lets adds and removes run without a lock. Every write copies the whole
     * array.
     */
    private List<GUID> messageOrder = new CopyOnWriteArrayList<>();

    /**
     * Adds a message to the end of the message order of this channel.
     *
     * @param messageId GUID of the message
     */
    public void addMessageId( GUID messageId ) {
        // There is no duplicate check, so adding the same id twice stores it twice.
        messageOrder.add( messageId );
    }

    /**
     * Removes a message from the message order of this channel.
     *
     * @param messageId GUID of the message
     */
    public void removeMessageId( GUID messageId ) {
        // Removes only the first occurrence. For [a, b, a], removing a leaves [b, a]. An absent id
        // is ignored.
        messageOrder.remove( messageId );
    }

    /**
     * Return the left to right order of all messages of a channel.
     *
     * @return ordered list of messages
     */
    public List<GUID> getMessageOrder() {
        // Returns a snapshot copy, so callers cannot change the stored order.
        return new ArrayList<>( messageOrder );
    }

}
