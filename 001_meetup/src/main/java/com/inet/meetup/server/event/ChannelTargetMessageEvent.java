/*
 * Handles a client request that names a message to scroll into view. The message id and the
 * connection's polling ID are passed to MeetUpManager.setClientTargetMessage. handle casts the
 * payload and delegates to handleTargetMessage, and nothing is sent back to the client.
 */
package com.inet.meetup.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.server.data.ChannelTargetMessageRequest;

import java.io.IOException;

/**
 * Event to message which should be scrolled into view
 *
 */
public class ChannelTargetMessageEvent extends WebSocketEvent<ChannelTargetMessageRequest>
{

    /**
     * Sets the target message of the client's channel.
     */
    public void handleTargetMessage( WebSocketEventHandler handler, WebsocketConnection connection, ChannelTargetMessageRequest request )
                    throws IOException
    {
        // The request carries no channel id; the connection's polling ID is what ties the message
        // id to this client and its channel.
        MeetUpManager.getInstance().setClientTargetMessage( request.getMessageId(), connection.getPollingID() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        return "meetup.channeltargetmessage";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // A payload that is not a ChannelTargetMessageRequest makes this cast throw
        // ClassCastException before the manager is called.
        handleTargetMessage( eventHandler, connection, (ChannelTargetMessageRequest)data );
    }
}
