/*
 * Tests MessagePersistence in a fresh temporary persistence folder, filled before each test with
 * seven messages of one channel. Going by the file path read back, a message is stored under its
 * channel folder, then a folder named by the first four characters of its id, then the rest of the
 * id with ".msg", so the seven ids fall into three buckets. One test checks the id windows that
 * getMessageIds returns around an anchor, also across bucket borders and after deletes. The other
 * checks that a stored file carries a magic header and no plain text, and is read back only
 * through the matching magic and type.
 */
package com.inet.meetup.server.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.id.GUID;
import com.inet.meetup.api.model.MeetUpMessage;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The message windows across buckets that scrolling rests on, and the encoded storage format.
 */
class MessagePersistenceTest
{
    private static final GUID CHANNEL = GUID.valueOf( "channel" );

    private PersistenceEntry root;

    private MessagePersistence store;

    /** ids in three buckets: aaaa (2 messages), aaab (3 messages), aaac (2 messages) */
    private final List<GUID> ids = List.of( "aaaa1", "aaaa2", "aaab1", "aaab2", "aaab3", "aaac1", "aaac2" ).stream().map( GUID::valueOf ).collect( Collectors.toList() );

    @BeforeEach
    void fill() throws Exception
    {
        // Every test gets a new temporary folder, so messages saved or deleted by another test
        // cannot leak in.
        Persistence.setFolder( Files.createTempDirectory( "messages" ) );
        root = Persistence.getInstance().resolve( "meetup/message" );
        store = new MessagePersistence( root );
        for( GUID id : ids )
        {
            store.saveMessage( CHANNEL, new MeetUpMessage( id, null, "text " + id, 1, null ) );
        }
    }

    /**
     * Positions from inclusive, to exclusive, in ids; for example ids( 4, 7 ) is aaab3, aaac1,
     * aaac2.
     */
    private List<GUID> ids( int from, int to )
    {
        return IntStream.range( from, to ).mapToObj( ids::get ).collect( Collectors.toList() );
    }

    @Test
    void windowsReachIntoTheNeighbouringBuckets()
    {
        // A null anchor with -3 and 0 takes the newest three ids, and the window crosses from
        // bucket aaab into aaac.
        assertEquals( ids( 4, 7 ), store.getMessageIds( CHANNEL, null, -3, 0 ), "the newest three" );
        assertEquals( ids( 0, 7 ), store.getMessageIds( CHANNEL, null, -100, 0 ) );
        // Anchor aaab2 sits at index 3: two before are indexes 1 and 2, and "four from it" counts
        // the anchor itself, giving indexes 3 to 6, so 1 to 6 in all.
        assertEquals( ids( 1, 7 ), store.getMessageIds( CHANNEL, ids.get( 3 ), -2, 4 ), "anchor aaab2, two before, four from it" );
        assertEquals( ids( 3, 4 ), store.getMessageIds( CHANNEL, ids.get( 3 ), 0, 1 ) );
        // Asking for five before the first message stops at index 0 instead of failing.
        assertEquals( ids( 0, 2 ), store.getMessageIds( CHANNEL, ids.get( 0 ), -5, 2 ) );
        assertEquals( List.of(), store.getMessageIds( GUID.valueOf( "empty" ), null, -1, 0 ) );

        store.deleteMessage( CHANNEL, ids.get( 2 ) );
        // With aaab1 deleted, two ids from aaaa2 skip the gap and go on to aaab2 in the next
        // bucket.
        assertEquals( List.of( ids.get( 1 ), ids.get( 3 ) ), store.getMessageIds( CHANNEL, ids.get( 1 ), 0, 2 ) );
        store.deleteChannelMessages( CHANNEL );
        assertEquals( List.of(), store.getMessageIds( CHANNEL, null, -10, 0 ) );
    }

    @Test
    void messagesAreStoredEncodedAndReadBackOnlyWithTheirMagic() throws Exception
    {
        PersistenceEntry entry = root.resolve( "channel/aaab/3.msg" );
        // ISO-8859-1 maps each byte to one char, so the string checks below work on the raw stored
        // bytes.
        String stored = new String( entry.getBytes(), StandardCharsets.ISO_8859_1 );
        assertTrue( stored.startsWith( "MUM\0" ) );
        assertFalse( stored.contains( "text aaab3" ) );
        assertEquals( "text aaab3", store.getMessage( CHANNEL, ids.get( 4 ) ).getText() );

        // A reader with another magic, or with the right magic but no type registered for version
        // 0, returns null instead of throwing.
        assertNull( new AbstractPersistence( "MUT", 0 ).readObject( entry, MeetUpMessage.class ), "another magic" );
        assertNull( new AbstractPersistence( "MUM", 0 ).readObject( entry ), "no type for version 0" );
        assertNull( store.getMessage( CHANNEL, GUID.valueOf( "aaab9" ) ) );
    }
}
