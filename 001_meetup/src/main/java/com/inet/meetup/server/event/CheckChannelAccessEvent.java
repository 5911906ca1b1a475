/*
 * Answers a client's question whether a channel exists and is available. The channel is looked up
 * through MeetUpManager, and the reply goes to the same connection as one of two events:
 * meetup.channelaccessgranted, which echoes the whole request object back, or
 * meetup.channelnotfound, which carries only the channel id. handle casts the incoming payload and
 * delegates to sendChannelAccess.
 */
package com.inet.meetup.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.server.data.CheckChannelAccessRequestAndResponse;

import java.io.IOException;

/**
 * Check if a channel is known to the user
 *
 */
public class CheckChannelAccessEvent extends WebSocketEvent<CheckChannelAccessRequestAndResponse>
{

    /**
     * Sends whether the requested channel is available.
     */
    public void sendChannelAccess( WebSocketEventHandler handler, WebsocketConnection connection, CheckChannelAccessRequestAndResponse data )
                    throws IOException
    {
        MeetUpChannel channel = MeetUpManager.getInstance().getChannel( data.getChannelId() );
        // A channel that exists but reports isAvailable() false gets the same not-found reply as a
        // missing one, so the client cannot tell the two cases apart.
        if( channel != null && channel.isAvailable() )
        {
            handler.sendEvent( connection.getPollingID(), () -> new WebSocketEventData( "meetup.channelaccessgranted", data ) );
        }
        else
        {
            handler.sendEvent( connection.getPollingID(),
                               () -> new WebSocketEventData( "meetup.channelnotfound", data.getChannelId() ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        // The replies use other names than this one: meetup.channelaccessgranted or
        // meetup.channelnotfound.
        return "meetup.checkchannelaccess";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // A payload that is not a CheckChannelAccessRequestAndResponse makes this cast throw
        // ClassCastException.
        sendChannelAccess( eventHandler, connection, (CheckChannelAccessRequestAndResponse)data );
    }
}
