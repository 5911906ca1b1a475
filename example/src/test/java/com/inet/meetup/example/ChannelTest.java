/*
 * Runs against the host that is started once per JVM, with three channels made at start: General,
 * the open channel Random, and Board, whose only member is the administrator. Each test drives the
 * polling endpoint /ws through HostClient. tree opens a connection id, event sends an event and
 * returns what is queued, and poll collects later events. The tests cover the events sent on join
 * and leave, access checks, how a target message moves the window of visible ids, and the writing
 * indicator.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Join and leave a channel, check the access, scroll to a message, the writing indicator.
 */
class ChannelTest
{
    /**
     * Set once in start from threeChannels, in the order General, Random, Board.
     */
    private static String general, random, restricted;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        String[] channels = threeChannels();
        general = channels[0];
        random = channels[1];
        restricted = channels[2];
    }

    /**
     * Sends a chat message and expects 200. This three-argument send hides the statically imported
     * one, so the HTTP send is called with its class name further down.
     */
    private static void send( String user, String channel, String text ) throws Exception
    {
        assertEquals( 200, call( user, "meetup.sendmessage", "{'channelId':'%s','text':'%s'}".formatted( channel, text ) ).status() );
    }

    /**
     * A null channel sends an empty data object, which leaves the current channel.
     */
    private static JsonArray join( String user, String pollingId, String channel ) throws Exception
    {
        return event( user, pollingId, "meetup.joinchannel", channel == null ? "{}" : "{'channelId':'%s'}".formatted( channel ) );
    }

    @Test
    void joinSendsSettingsMessagesMembersAndWritersAndLeaveStopsUpdates() throws Exception
    {
        tree( BOB, "b1" );
        join( BOB, "b1", random );
        send( BOB, random, "one" );
        send( BOB, random, "two" );

        tree( ALICE, "a1" );
        JsonArray events = join( ALICE, "a1", random );
        // Joining answers with exactly these five events, in this order, with both earlier
        // messages of Random.
        assertEquals( List.of( "meetup.uisettings", "meetup.messages.changed", "meetup.channelread", "meetup.channelmembers", "meetup.userswriting" ), names( events ) );
        assertEquals( random, find( events, "meetup.uisettings" ).getAsJsonObject().get( "selectedChannel" ).getAsString() );
        JsonArray messages = find( events, "meetup.messages.changed" ).getAsJsonObject().getAsJsonArray( "changedMessages" );
        assertEquals( 2, messages.size() );
        assertTrue( find( events, "meetup.channelmembers" ).toString().contains( ALICE_ID ) );
        // Bob's connection, already in Random, is told about Alice's join.
        assertTrue( find( poll( BOB, "b1" ), "meetup.channelmembers" ).toString().contains( ALICE_ID ), "the others learn about the join" );

        // An unknown id answers channelnotfound with the id as a JSON string.
        assertEquals( "\"nochannel000000000000000\"", find( join( ALICE, "a1", "nochannel000000000000000" ), "meetup.channelnotfound" ).toString() );
        // Board is closed to Alice, so she gets the same answer as for an unknown channel.
        assertNotNull( find( join( ALICE, "a1", restricted ), "meetup.channelnotfound" ) );

        // After leaving, Bob's next message in Random no longer reaches Alice's connection.
        join( ALICE, "a1", null );
        send( BOB, random, "three" );
        assertNull( find( poll( ALICE, "a1" ), "meetup.messages.changed" ) );
    }

    @Test
    void checkChannelAccess() throws Exception
    {
        tree( CAROL, "c1" );
        // Carol is a member through the first team, so General is granted and echoes its id.
        JsonObject granted = find( event( CAROL, "c1", "meetup.checkchannelaccess", "{'channelId':'%s'}".formatted( general ) ), "meetup.channelaccessgranted" ).getAsJsonObject();
        assertEquals( general, granted.get( "channelId" ).getAsString() );
        assertEquals( restricted, find( event( CAROL, "c1", "meetup.checkchannelaccess", "{'channelId':'%s'}".formatted( restricted ) ), "meetup.channelnotfound" ).getAsString() );
        // The administrator is Board's only member, so only the administrator is granted Board.
        assertEquals( restricted, find( event( ADMIN, "ad1", "meetup.checkchannelaccess", "{'channelId':'%s'}".formatted( restricted ) ), "meetup.channelaccessgranted" )
                        .getAsJsonObject().get( "channelId" ).getAsString() );
    }

    @Test
    void targetMessageMovesTheWindowAndTheReadAndUnreadMarksFollow() throws Exception
    {
        tree( ADMIN, "t1" );
        join( ADMIN, "t1", restricted );
        // 105 messages are more than the 99 ids of the first window, so returnedFirstMessage is
        // false.
        for( int i = 0; i < 105; i++ )
        {
            send( ADMIN, restricted, "m" + i );
        }
        // Empties t1's queue of the events caused by the sends, so that later finds on t1 only see
        // new events.
        poll( ADMIN, "t1" );
        tree( ADMIN, "t2" );
        JsonObject newest = find( join( ADMIN, "t2", restricted ), "meetup.messages.changed" ).getAsJsonObject();
        JsonArray visible = newest.getAsJsonArray( "visibleMessageIds" );
        assertEquals( 99, visible.size() );
        assertFalse( newest.get( "returnedFirstMessage" ).getAsBoolean() );
        String last = visible.get( visible.size() - 1 ).getAsString();


        // Targeting the oldest visible id widens the window until it reaches the first message: 99
        // ids grow to all 105.
        JsonArray all = find( event( ADMIN, "t1", "meetup.channeltargetmessage", "{'messageId':'%s'}".formatted( visible.get( 0 ).getAsString() ) ), "meetup.messages.changed" )
                        .getAsJsonObject().getAsJsonArray( "visibleMessageIds" );
        assertEquals( 105, all.size(), "the window now reaches the first message" );
        String oldest = all.get( 0 ).getAsString();
        // Targeting the very first message keeps it first in the window and sets
        // returnedFirstMessage.
        JsonObject around = find( event( ADMIN, "t1", "meetup.channeltargetmessage", "{'messageId':'%s'}".formatted( oldest ) ), "meetup.messages.changed" )
                        .getAsJsonObject();
        assertTrue( around.get( "returnedFirstMessage" ).getAsBoolean() );
        assertEquals( oldest, around.getAsJsonArray( "visibleMessageIds" ).get( 0 ).getAsString() );

        send( ALICE, general, "news" );
        // t1 still shows Board, so a message in General arrives as channelunread with General's
        // id.
        assertEquals( general, find( poll( ADMIN, "t1" ), "meetup.channelunread" ).getAsString(), "a client in another channel gets the unread mark" );
        // Targeting the newest message of Board answers channelread for Board.
        JsonArray read = event( ADMIN, "t1", "meetup.channeltargetmessage", "{'messageId':'%s'}".formatted( last ) );
        assertEquals( restricted, find( read, "meetup.channelread" ).getAsString() );
    }

    @Test
    void writingIsSeenInTheChannelOnlyAndStoppingAlwaysClears() throws Exception
    {
        tree( ALICE, "w1" );
        join( ALICE, "w1", general );
        tree( BOB, "w2" );
        join( BOB, "w2", general );
        tree( CAROL, "w3" );
        join( CAROL, "w3", random );
        poll( BOB, "w2" );
        poll( CAROL, "w3" );

        // The writing event reaches Bob in General as a map from user id to display name, but not
        // Carol in Random.
        event( ALICE, "w1", "meetup.userwriting", "{'writing':true}" );
        JsonElement writing = find( poll( BOB, "w2" ), "meetup.userswriting" );
        assertEquals( "Alice Miller", writing.getAsJsonObject().get( ALICE_ID ).getAsString() );
        assertNull( find( poll( CAROL, "w3" ), "meetup.userswriting" ) );

        // Alice becomes invisible: stopping still clears her entry, but starting again sends
        // nothing.
        call( ALICE, "meetup.setstatus", "{'id':'%s','status':'invisible'}".formatted( ALICE_ID ) );
        event( ALICE, "w1", "meetup.userwriting", "{'writing':false}" );
        assertEquals( 0, find( poll( BOB, "w2" ), "meetup.userswriting" ).getAsJsonObject().size() );
        event( ALICE, "w1", "meetup.userwriting", "{'writing':true}" );
        assertNull( find( poll( BOB, "w2" ), "meetup.userswriting" ), "an invisible user does not start writing" );

        event( BOB, "w2", "meetup.userwriting", "{'writing':true}" );
        // Carol opens a new connection w4 while Bob writes, and her join already lists Bob as
        // writing.
        event( CAROL, "w4", "meetup.getteamsandchannels", null );
        JsonArray joined = event( CAROL, "w4", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
        assertEquals( BOB_ID, find( joined, "meetup.userswriting" ).getAsJsonObject().keySet().iterator().next() );
        // DELETE closes w2: Carol then sees an empty writers map, and polling w2 answers 404.
        assertEquals( 200, HostClient.send( BOB, "DELETE", "/ws?pollingID=w2", null, null ).status() );
        assertEquals( 0, find( poll( CAROL, "w4" ), "meetup.userswriting" ).getAsJsonObject().size(), "a closed connection no longer writes" );
        assertEquals( 404, get( BOB, "/ws?pollingID=w2" ).status() );
    }
}
