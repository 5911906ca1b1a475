package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.model.MeetUpMessage;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Load and store of messages. The messages are stored as single files. The files are organized in buckets, one file is
 * stored in a bucket as suffix of the message id. The bucket key is the first 4 chars of the id, this allow 65536
 * buckets. The file structure of the file is 'channel id'/'bucket key'/'rest of message id'.msg<br>
 */
public class MessagePersistence extends AbstractPersistence
{
    private final PersistenceEntry root;

    /**
     * Create a new MessagePersistence. The used folder is meetup/message.
     */
    public MessagePersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/message" ) );
    }

    /**
     * Create a new MessagePersistence
     *
     * @param root the folder of this persistence
     */
    MessagePersistence( @Nonnull PersistenceEntry root )
    {
        super( "MUM", 0 );
        this.root = root;
    }

    /**
     * Get the messages ids for a channel sorted by their ids. To limit the amount of ids you can use <b>start</b> and
     * <b>end</b>
     *
     * @param channelId id of channel
     * @param anchor a reference message, if this is null then only the last ids are added
     * @param start Start offset is relative to the reference id. So the value -2 means 2 messages ids before the
     *            reference id.
     * @param end End offset is relative to the reference id. So the value 3 means 3 messages ids after the reference
     *            id.
     * @return ordered list of the message ids. To get the message, real content call {@link #getMessage(GUID, GUID)}
     */
    @Nonnull
    public List<GUID> getMessageIds( @Nonnull GUID channelId, @Nullable GUID anchor, int start, int end )
    {
        ArrayList<GUID> msgIds = new ArrayList<>();
        if( anchor == null )
        {
            // Without an anchor, start is taken as a negative count from the newest end. Buckets
            // are walked from the last one backwards.
            List<PersistenceEntry> bucketEntries = sortedChildren( root.resolve( channelId.toString() ) );
            int bucketCount = bucketEntries.size();
            if( bucketCount == 0 )
            {
                return msgIds;
            }
            for( int i = bucketCount - 1; i >= 0; i-- )
            {
                start = addPreviousMessages( msgIds, bucketEntries, i, start );
                // A non-negative remainder means the current bucket supplied all the ids still
                // needed.
                if( start >= 0 )
                {
                    break;
                }
            }
        }
        else
        {
            PersistenceEntry anchorEntry = messageEntry( channelId, anchor );
            PersistenceEntry bucketAnchor = anchorEntry.getParent();
            List<PersistenceEntry> messages = listMessageFiles( bucketAnchor );
            // The window [anchorIndex + start, anchorIndex + end) is half-open and clamped to this
            // bucket. For example, with anchorIndex 2, start -5 and end 3, indexes 0 to 4 are
            // added.
            int anchorIndex = messages.indexOf( anchorEntry );
            appendMessageIds( msgIds, 0, messages, anchorIndex + start, anchorIndex + end );

            // A negative startLeft is the count still missing before this bucket. In the example
            // above, -3 means three more ids are needed from earlier buckets.
            int startLeft = anchorIndex + start;
            // A positive endLeft is the count missing after this bucket. In the example with 10
            // messages, 3 + 2 - 10 = -5 means none are missing.
            int endLeft = end + ( anchorIndex - messages.size() );
            if( startLeft < 0 || endLeft > 0 )
            {
                List<PersistenceEntry> buckets = sortedChildren( bucketAnchor.getParent() );
                int anchorBucketIndex = buckets.indexOf( bucketAnchor );
                int bucketsSize = buckets.size();
                for( int i = anchorBucketIndex - 1; startLeft < 0 && i >= 0; i-- )
                {
                    startLeft = addPreviousMessages( msgIds, buckets, i, startLeft );
                }
                for( int i = anchorBucketIndex + 1; endLeft > 0 && i < bucketsSize; i++ )
                {
                    endLeft = addNextMessages( msgIds, buckets, i, endLeft );
                }
            }
        }
        return msgIds;
    }

    private static int addPreviousMessages( ArrayList<GUID> msgIds, List<PersistenceEntry> buckets, int i, int left )
    {
        // Takes the last -left ids of bucket i and inserts them at the front to keep ascending
        // order. For example, with left -12 and 15 messages, indexes 3 to 14 are inserted and 3 is
        // returned. A result of zero or more means the request is satisfied.
        List<PersistenceEntry> messages = listMessageFiles( buckets.get( i ) );
        int messagesSize = messages.size();
        appendMessageIds( msgIds, 0, messages, messagesSize + left, messagesSize );
        return messagesSize + left;
    }

    private static int addNextMessages( ArrayList<GUID> msgIds, List<PersistenceEntry> buckets, int i, int left )
    {
        // Appends the first left ids of bucket i at the end and returns how many are still
        // missing. Zero or a negative result means done.
        List<PersistenceEntry> messages = listMessageFiles( buckets.get( i ) );
        appendMessageIds( msgIds, msgIds.size(), messages, 0, left );
        return left - messages.size();
    }

    @Nonnull
    private static List<PersistenceEntry> listMessageFiles( PersistenceEntry bucket )
    {
        List<PersistenceEntry> messages = sortedChildren( bucket );
        // Only '.msg' files count as messages.
        messages.removeIf( ( entry ) -> !entry.getName().endsWith( ".msg" ) );
        return messages;
    }

    @Nonnull
    private static List<PersistenceEntry> sortedChildren( PersistenceEntry bucketEntry )
    {
        List<PersistenceEntry> messages = bucketEntry.getChildren();
        // Sorts the list returned by getChildren in place. Name order within a bucket, and bucket
        // order, define the message order.
        messages.sort( Comparator.comparing( PersistenceEntry::getName ) );
        return messages;
    }

    private static void appendMessageIds( ArrayList<GUID> msgIds, int index, List<PersistenceEntry> messages,
                                          int startOffset, int endOffset )
    {
        int size = messages.size();
        int end = Math.min( endOffset, size );
        for( int i = Math.max( 0, startOffset ); i < end; i++ )
        {
            try
            {
                GUID messageId = messageIdOf( messages.get( i ) );
                // Insertion at an increasing index keeps the appended ids in bucket order, even
                // when inserting at the front.
                msgIds.add( index++, messageId );
            }
            catch( IllegalArgumentException ex )
            {
                MeetUpServerPlugin.LOGGER.error( ex );
            }
        }
    }

    @Nonnull
    private static GUID messageIdOf( PersistenceEntry messageEntry )
    {
        // Drops the four characters of '.msg' and prepends the bucket name, which reverses
        // messageEntry.
        String nameWithoutSuffix =
            messageEntry.getName().substring( 0, messageEntry.getName().length() - 4 );
        return GUID.valueOf( messageEntry.getParent().getName() + nameWithoutSuffix );
    }

    /**
     * Get the message for a channel id
     *
     * @param channelId of the message
     * @param messageId of the message to load
     * @return the message or null, if the message does not exist
     */
    @Nullable
    public MeetUpMessage getMessage( @Nonnull GUID channelId, @Nonnull GUID messageId )
    {
        // Message reads and writes take no lock.
        PersistenceEntry entry = messageEntry( channelId, messageId );
        return readObject( entry, MeetUpMessage.class );
    }

    /**
     * Store the message. If a message with the id exists then it will be overwritten.
     *
     * @param channelId of the message
     * @param message to store
     */
    public void saveMessage( @Nonnull GUID channelId, @Nonnull MeetUpMessage message )
    {
        PersistenceEntry entry = messageEntry( channelId, message.getId() );
        writeObject( entry, message );
    }

    /**
     * Update a message. If a message with the id does not exist then it will be saved.
     *
     * @param channelId of the message
     * @param message to update
     */
    public void updateMessage( @Nonnull GUID channelId, @Nonnull MeetUpMessage message )
    {
        saveMessage( channelId, message );
    }

    /**
     * Delete a message
     *
     * @param channelId of message
     * @param messageId of message to delete
     */
    public void deleteMessage( @Nonnull GUID channelId, @Nonnull GUID messageId )
    {
        PersistenceEntry entry = messageEntry( channelId, messageId );
        entry.deleteValue();
    }

    /**
     * Delete all Messages of a channel
     *
     * @param channelId of channel
     */
    public void deleteChannelMessages( GUID channelId )
    {
        root.resolve( channelId.toString() ).deleteTree();
    }

    @Nonnull
    private PersistenceEntry messageEntry( @Nonnull GUID channelId, @Nonnull GUID messageId )
    {
        String bucketFile = messageId.toString();
        // The first four characters of the id name the bucket folder and the rest names the file.
        // The id string must therefore have at least four characters.
        String bucketFolder = bucketFile.substring( 0, 4 );
        bucketFile = bucketFile.substring( 4 );
        return root.resolve( channelId + "/" + bucketFolder + "/" + bucketFile + ".msg" );
    }
}
