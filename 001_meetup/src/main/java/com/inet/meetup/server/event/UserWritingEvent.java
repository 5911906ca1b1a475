/*
 * Relays a client's typing state. The writing flag from the request is stored for the connection's
 * polling ID through MeetUpManager.setClientWritingInChannel, and handle casts the payload and
 * delegates to setWriting. No reply is sent.
 */
package com.inet.meetup.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.server.data.UserWritingRequest;

import java.io.IOException;

/**
 * Event to indicate if a user is writing
 *
 */
public class UserWritingEvent extends WebSocketEvent<UserWritingRequest>
{

    /**
     * Sets whether the client is writing in its channel.
     */
    public void setWriting( WebSocketEventHandler handler, WebsocketConnection connection, UserWritingRequest data ) throws IOException
    {
        // Only the polling ID identifies the client; the request carries no channel, and the
        // handler argument is unused.
        MeetUpManager.getInstance().setClientWritingInChannel( connection.getPollingID(), data.isWriting() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        return "meetup.userwriting";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // A payload that is not a UserWritingRequest makes this cast throw ClassCastException
        // before the manager is called.
        setWriting( eventHandler, connection, (UserWritingRequest)data );
    }
}
