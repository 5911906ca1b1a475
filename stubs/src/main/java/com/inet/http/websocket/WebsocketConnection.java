/* Stand-in of the host platform: a client connection (here by polling), with its queued events. */
package com.inet.http.websocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.inet.id.GUID;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A client connection of a user.
 */
public class WebsocketConnection
{
    private final String pollingID;

    private final GUID userId;

    private final Locale locale;

    private final TimeZone timeZone;

    private JsonArray queue = new JsonArray();

    WebsocketConnection( String pollingID, GUID userId, Locale locale, TimeZone timeZone )
    {
        this.pollingID = pollingID;
        this.userId = userId;
        this.locale = locale;
        this.timeZone = timeZone;
    }

    /**
     * @return the id of the connection
     */
    public String getPollingID()
    {
        return pollingID;
    }

    GUID getUserId()
    {
        return userId;
    }

    Locale getLocale()
    {
        return locale;
    }

    TimeZone getTimeZone()
    {
        return timeZone;
    }

    synchronized void queue( JsonObject event )
    {
        queue.add( event );
    }

    synchronized JsonArray drain()
    {
        JsonArray events = queue;
        queue = new JsonArray();
        return events;
    }
}
