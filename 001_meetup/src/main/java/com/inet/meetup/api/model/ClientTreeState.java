package com.inet.meetup.api.model;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.meetup.api.ChannelsTreeUpdateListener;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Contains the state of a client that listens for updates of the channels tree
 * 
 */
@InternalApi
public class ClientTreeState
{
    private String clientId;

    private Locale locale;

    private TimeZone timeZone;

    private GUID userId;

    /**
     * All fields are set only in the constructor and never change afterwards.
     */
    private ChannelsTreeUpdateListener channelsTreeUpdateListener;

    /**
     * Creates a new instance.
     * 
     * @param clientId the id of the browser-client
     * @param userId the id of the user for this client
     * @param channelsTreeUpdateListener the listener for the updates
     */
    public ClientTreeState( String clientId, GUID userId, ChannelsTreeUpdateListener channelsTreeUpdateListener )
    {
        this.clientId = clientId;
        // Locale and time zone are captured once, here in the constructor; no setter exists, so
        // later changes on the client are not reflected.
        this.locale = ClientLocale.getThreadLocale();
        this.timeZone = ClientTimezone.getTimeZone();
        this.userId = userId;
        this.channelsTreeUpdateListener = channelsTreeUpdateListener;
    }

    /**
     * Gets the stored listener.
     * 
     * @return the listener
     */
    public ChannelsTreeUpdateListener getChannelsTreeUpdateListener()
    {
        return channelsTreeUpdateListener;
    }

    /**
     * Gets the id of the browser-client.
     * 
     * @return the id
     */
    public String getClientId()
    {
        return clientId;
    }

    /**
     * Gets the locale of the client.
     * 
     * @return the locale
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Gets the timezone of the client.
     * 
     * @return the timezone
     */
    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Gets the id of the user.
     * 
     * @return the id
     */
    public GUID getUserId()
    {
        return userId;
    }
}
