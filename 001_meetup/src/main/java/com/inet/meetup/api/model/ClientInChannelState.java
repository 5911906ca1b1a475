package com.inet.meetup.api.model;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.meetup.api.ChannelListener;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains the state of the changes of messages of a client in one channel 
 * 
 */
@InternalApi
public class ClientInChannelState
{
    private String clientId;

    private Locale locale;

    private TimeZone timeZone;

    private GUID channelId;

    private GUID userId;

    private ChannelListener channelListener;

    /**
     * Stays null until setTargetMessageId is called.
     */
    private GUID targetMessageId;

    /**
     * Stays null until setVisibleMessageIds is called.
     */
    private List<GUID> visibleMessageIds;

    /**
     * A concurrent set, so it can be read and updated from several threads without outside
     * locking.
     */
    private Set<GUID> knownMessages = ConcurrentHashMap.newKeySet();

    private boolean writing;

    /**
     * Creates a new instance.
     * 
     * @param clientId the id of the browser-client
     * @param channelId the id of the channel
     * @param userId the id of the user for this client
     * @param channelListener the listener for the updates
     */
    public ClientInChannelState( String clientId, GUID channelId, GUID userId, ChannelListener channelListener )
    {
        this.clientId = clientId;
        // Locale and time zone are captured once, here in the constructor; no setter exists, so
        // later changes on the client are not reflected in this state.
        this.locale = ClientLocale.getThreadLocale();
        this.timeZone = ClientTimezone.getTimeZone();
        this.channelId = channelId;
        this.userId = userId;
        this.channelListener = channelListener;
    }

    /**
     * Gets the id of the associated channel.
     * 
     * @return the id of the channel
     */
    public GUID getChannelId()
    {
        return channelId;
    }

    /**
     * Gets the stored listener.
     * 
     * @return the listener
     */
    public ChannelListener getChannelListener()
    {
        return channelListener;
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
     * Gets the time zone of the client.
     * 
     * @return the time zone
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

    /**
     * @param targetMessageId the messageId the viewport is moved to
     */
    public void setTargetMessageId( GUID targetMessageId )
    {
        this.targetMessageId = targetMessageId;
    }

    /**
     * @return the last messageId the viewport was moved to
     */
    public GUID getTargetMessageId()
    {
        return targetMessageId;
    }

    /**
     * @param visibleMessageIds list of messages visible in the UI
     */
    public void setVisibleMessageIds( List<GUID> visibleMessageIds )
    {
        // The list is stored as given, not copied, so later changes by the caller show up here.
        this.visibleMessageIds = visibleMessageIds;
    }

    /**
     * @return the last list of messages visible in the UI
     */
    public List<GUID> getVisibleMessageIds()
    {
        return visibleMessageIds;
    }

    /**
     * Get the set of ids of messages the client already send.
     * 
     * @return the set
     */
    public Set<GUID> getKnownMessages()
    {
        // Returns the live set, not a copy; callers add to and remove from it directly to update
        // this state.
        return knownMessages;
    }

    /**
     * @param writing the writing to set
     */
    public void setWriting( boolean writing )
    {
        this.writing = writing;
    }

    /**
     * @return the writing
     */
    public boolean isWriting()
    {
        return writing;
    }
}
