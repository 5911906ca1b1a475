package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains per-user information about when channels were last seen
 */
@JsonData
public class UserMetaData
{
    /**
     * the time when the user saw information about the channel
     */
    private Map<GUID, Long> channelLastSeen = new ConcurrentHashMap<>();

    /**
     * Returns the live concurrent map; writes through it change this object.
     */
    public Map<GUID, Long> getChannelLastSeen()
    {
        return channelLastSeen;
    }

    /**
     * Add an entry with a channel id and the time
     * 
     * @param channelId the channel
     * @param time the time of seen user
     */
    public void putChannelLastSeen( GUID channelId, Long time )
    {
        // ConcurrentHashMap rejects null keys and values, so a null channelId or time throws a
        // NullPointerException.
        channelLastSeen.put( channelId, time );
    }

}
