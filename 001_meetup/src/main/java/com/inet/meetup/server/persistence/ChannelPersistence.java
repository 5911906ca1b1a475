package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Load and store of channels.
 */
public class ChannelPersistence extends AbstractPersistence
{
    // Channels by Id
    private final Map<GUID, MeetUpChannel> channelsById = new ConcurrentHashMap<>();

    // Channels by team
    private final Map<GUID, Map<GUID, MeetUpChannel>> channelsByTeam = new ConcurrentHashMap<>();

    private final PersistenceEntry root;

    /**
     * Create a new ChannelPersistence. The used folder is meetup/channel.
     */
    public ChannelPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/channel" ) );
    }

    /**
     * Create a new ChannelPersistence
     *
     * @param root the folder of this persistence
     */
    ChannelPersistence( @Nonnull PersistenceEntry root )
    {
        // All channels are loaded and indexed once at construction. Later reads come only from the
        // in-memory maps.
        super( "MUC", 0 );
        this.root = root;
        // Load all channels
        root.walk().forEach( ( entry ) -> {
            // Entries without the channel magic read as null and are skipped.
            MeetUpChannel channel = readObject( entry, MeetUpChannel.class );
            if( channel != null )
            {
                indexChannel( channel );
            }
        } );
    }

    /**
     * Index the channel for the team and for the global index.
     *
     * @param channel to index
     */
    private void indexChannel( @Nonnull MeetUpChannel channel )
    {
        GUID teamId = channel.getTeamId();
        GUID channelId = channel.getId();
        // The team map is created and filled in one step, so a concurrent save or delete of
        // another channel of the team cannot drop it.
        channelsByTeam.compute( teamId, ( id, channelsOfTeam ) -> {
            Map<GUID, MeetUpChannel> channels = channelsOfTeam == null ? new ConcurrentHashMap<>() : channelsOfTeam;
            channels.put( channelId, channel );
            return channels;
        } );
        channelsById.put( channelId, channel );
    }

    /**
     * Get the channel for a channelId
     *
     * @param channelId of the channel to load
     * @return the channel or null, if the channel does not exist
     */
    public MeetUpChannel getChannel( GUID channelId )
    {
        return channelsById.get( channelId );
    }

    /**
     * Get a list of all channels which are linked to a team
     *
     * @param teamId of the team which the channels linked
     * @return a list with all channels. An empty list if the team does not exist
     */
    public List<MeetUpChannel> getAllChannelsInTeam( GUID teamId )
    {
        Map<GUID, MeetUpChannel> channelsOfTeam = channelsByTeam.get( teamId );
        if( channelsOfTeam != null )
        {
            // Returns a copy, so callers can modify the list without touching the index.
            return new ArrayList<>( channelsOfTeam.values() );
        }
        return Collections.emptyList();
    }

    /**
     * Store the channel. If a channel with the id exists then it will be overwritten.
     *
     * @param channel to store
     */
    public void saveChannel( @Nonnull MeetUpChannel channel )
    {
        GUID channelId = channel.getId();
        try( ServerLock l = ThreadUtils.getWriteLock( channelId ) )
        {
            // The file is written before the index is updated, so the index only holds channels
            // that were persisted.
            writeObject( root.resolve( channelId.toString() ), channel );
            indexChannel( channel );
        }
    }

    /**
     * Delete a channel
     *
     * @param teamId of the team of the channel
     * @param channelId of channel to delete
     */
    public void deleteChannel( GUID teamId, GUID channelId )
    {
        try( ServerLock l = ThreadUtils.getWriteLock( channelId ) )
        {
            root.resolve( channelId.toString() ).deleteValue();

            channelsByTeam.computeIfPresent( teamId, ( id, channelsOfTeam ) -> {
                channelsOfTeam.remove( channelId );
                channelsById.remove( channelId );
                // An empty team map is dropped, so a team without channels has no entry in
                // channelsByTeam.
                return channelsOfTeam.isEmpty() ? null : channelsOfTeam;
            } );
        }
    }
}
