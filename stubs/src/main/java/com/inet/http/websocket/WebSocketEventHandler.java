/* Stand-in of the host platform: the web-socket connections, their events and listeners. */
package com.inet.http.websocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Keeps the open connections, dispatches client events and queues the events sent to clients.
 */
public class WebSocketEventHandler
{
    private static final WebSocketEventHandler INSTANCE = new WebSocketEventHandler();

    private final Map<String, WebsocketConnection> connections = new ConcurrentHashMap<>();

    private final List<WebSocketConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @return the singleton
     */
    public static WebSocketEventHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param listener notified when connections open and close
     */
    public void addConnectionListener( WebSocketConnectionListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Sends an event to a connection: the supplier runs in the scope of the connection's user, locale and time zone,
     * and its result is queued for the connection. An unknown connection drops it.
     * @param pollingId the connection
     * @param data supplies the event
     */
    public void sendEvent( String pollingId, Supplier<WebSocketEventData> data )
    {
        WebsocketConnection connection = connections.get( pollingId );
        if( connection == null )
        {
            return;
        }
        Locale previousLocale = ClientLocale.getThreadLocale();
        TimeZone previousTimeZone = ClientTimezone.getTimeZone();
        try( UserAccountScope scope = UserAccountScope.create( connection.getUserId() ) )
        {
            ClientLocale.setThreadLocale( connection.getLocale() );
            ClientTimezone.setTimeZone( connection.getTimeZone() );
            WebSocketEventData event = data.get();
            JsonObject json = new JsonObject();
            json.addProperty( "event", event.getEvent() );
            json.add( "data", Json.GSON.toJsonTree( event.getData() ) );
            connection.queue( json );
        }
        finally
        {
            ClientLocale.setThreadLocale( previousLocale );
            ClientTimezone.setTimeZone( previousTimeZone );
        }
    }

    /**
     * Returns the connection of that id, opening it for the user on first use.
     * @param pollingId the id of the connection
     * @param userId the signed-in user
     * @return the connection, or null if it belongs to another user
     */
    public WebsocketConnection open( String pollingId, GUID userId )
    {
        boolean[] opened = { false };
        WebsocketConnection connection = connections.computeIfAbsent( pollingId, id -> {
            opened[0] = true;
            return new WebsocketConnection( id, userId, ClientLocale.getThreadLocale(), ClientTimezone.getTimeZone() );
        } );
        if( opened[0] )
        {
            listeners.forEach( l -> l.connectionOpened( pollingId ) );
        }
        return connection.getUserId().equals( userId ) ? connection : null;
    }

    /**
     * @param pollingId the id of the connection
     * @return the connection, or null if it is not open
     */
    public WebsocketConnection getConnection( String pollingId )
    {
        return connections.get( pollingId );
    }

    /**
     * Lets the event of that name handle the data on the connection.
     * @param connection the connection
     * @param eventName the name of the event
     * @param data the data as JSON, may be null
     * @return false if no event has that name
     * @throws IOException from the event
     */
    public boolean handleEvent( WebsocketConnection connection, String eventName, JsonElement data ) throws IOException
    {
        for( WebSocketEvent<?> event : ServerPluginManager.getInstance().get( WebSocketEvent.class ) )
        {
            if( event.getEventName().equals( eventName ) )
            {
                Object value = event.getDataType() == Void.class || data == null ? null : Json.GSON.fromJson( data, event.getDataType() );
                event.handle( this, connection, value );
                return true;
            }
        }
        return false;
    }

    /**
     * @param connection the connection
     * @return the events queued for it since the last call
     */
    public JsonArray drain( WebsocketConnection connection )
    {
        return connection.drain();
    }

    /**
     * Closes a connection and tells the listeners.
     * @param pollingId the id of the connection
     */
    public void close( String pollingId )
    {
        if( connections.remove( pollingId ) != null )
        {
            listeners.forEach( l -> l.connectionClosed( pollingId ) );
        }
    }
}
