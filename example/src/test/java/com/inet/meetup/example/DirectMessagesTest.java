/*
 * Uses the shared host with the first team created, so the sample users can reach MeetUp. Direct
 * channels are started with meetup.startdm and read back from the team "meetupdirectmessages" in a
 * fresh teams tree. Icons are fetched from the /meetup endpoint and checked as PNG images of a
 * given width.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Direct messages and the icons.
 */
class DirectMessagesTest
{
    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        firstTeamChannel();
    }

    /**
     * Returns the channelId of the answer; where the answer is JSON null, the test calls call
     * directly instead.
     */
    private static String startDM( String user, String peerId ) throws Exception
    {
        return call( user, "meetup.startdm", "{'userId':'%s'}".formatted( peerId ) ).json().getAsJsonObject().get( "channelId" ).getAsString();
    }

    /**
     * Opens a new connection with the given id, and returns the channel list of the direct-message
     * team as JSON text for contains checks, or an empty string when the tree has no such team.
     */
    private static String directChannels( String user, String pollingId ) throws Exception
    {
        for( JsonElement team : tree( user, pollingId ).getAsJsonObject().getAsJsonArray( "teams" ) )
        {
            if( team.getAsJsonObject().get( "id" ).getAsString().equals( "meetupdirectmessages" ) )
            {
                assertEquals( "Direct Messages", team.getAsJsonObject().get( "displayName" ).getAsString() );
                return team.getAsJsonObject().getAsJsonArray( "channels" ).toString();
            }
        }
        return "";
    }

    /**
     * Checks the PNG content type, using the path as the failure message, and decodes the body.
     */
    private static BufferedImage image( String path ) throws Exception
    {
        Response response = get( ALICE, path );
        assertEquals( "image/png", response.headers().firstValue( "Content-Type" ).orElse( "" ), path );
        return ImageIO.read( new ByteArrayInputStream( response.body() ) );
    }

    @Test
    void oneChannelPerPairAndLeavingRemovesTheCallerOrTheChannel() throws Exception
    {
        String channel = startDM( ALICE, BOB_ID );
        // Both members of a pair, and repeated calls, get the same channel.
        assertEquals( channel, startDM( BOB, ALICE_ID ) );
        assertEquals( channel, startDM( ALICE, BOB_ID ) );
        // Each side sees the other user's display name as the channel name.
        assertTrue( directChannels( ALICE, "a1" ).contains( "\"displayName\":\"Bob Stone\",\"description\":\"This is the start of your direct conversation.\"" ) );
        assertTrue( directChannels( BOB, "b1" ).contains( "\"displayName\":\"Alice Miller\"" ) );
        // Dave has no MeetUp permission, so no channel is made and the answer is null.
        assertEquals( "null", call( ALICE, "meetup.startdm", "{'userId':'%s'}".formatted( DAVE_ID ) ).text(), "no MeetUp permission" );

        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'hi Bob'}".formatted( channel ) );
        // Leaving removes the channel from Alice's list only; Bob keeps it because it holds a
        // message, until he leaves as well.
        call( ALICE, "meetup.leavedm", "{'channelId':'%s'}".formatted( channel ) );
        assertFalse( directChannels( ALICE, "a2" ).contains( channel ) );
        assertTrue( directChannels( BOB, "b2" ).contains( channel ), "kept for the other member, it holds a message" );
        call( BOB, "meetup.leavedm", "{'channelId':'%s'}".formatted( channel ) );
        assertFalse( directChannels( BOB, "b3" ).contains( channel ) );

        // This channel has no messages, so Alice's leave deletes it and Carol never sees it.
        String empty = startDM( ALICE, CAROL_ID );
        call( ALICE, "meetup.leavedm", "{'channelId':'%s'}".formatted( empty ) );
        assertFalse( directChannels( CAROL, "c1" ).contains( empty ), "a channel without messages is deleted" );
    }

    @Test
    void iconsArePngImages() throws Exception
    {
        String channel = startDM( ALICE, BOB_ID );
        // With size=16 the direct-message icon is 32 wide, while an unknown channel gives the 64
        // wide "?" avatar.
        assertEquals( 32, image( "/meetup?method=meetup.dmicon&channel=%s&size=16".formatted( channel ) ).getWidth() );
        assertEquals( 64, image( "/meetup?method=meetup.dmicon&channel=%s&size=16".formatted( "nochannel" ) ).getWidth(), "unknown channel: the ? avatar" );
        assertEquals( 16, image( "/meetup?method=meetup.groupicon&groupid=" + CHAT_GROUP_ID ).getWidth() );
        assertNotNull( image( "/meetup?method=meetup.botavatar" ) );
        assertEquals( 32, image( "/meetup?method=meetup.getmimetypeimage&size=16&name=report.pdf" ).getWidth() );
        // An unknown group answers with an empty body instead of an image.
        assertEquals( 0, get( ALICE, "/meetup?method=meetup.groupicon&groupid=nogroup" ).body().length );
    }
}
