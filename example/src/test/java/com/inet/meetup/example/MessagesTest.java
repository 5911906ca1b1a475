/*
 * Exercises message handling from sending through editing and deleting, including multipart
 * uploads of attachments and their download. Start keeps the data folder returned by
 * HostClient.start and three channel ids from threeChannels. Most tests open a client with tree,
 * join a channel with a joinchannel event, act through call or send, and then read what was pushed
 * with poll, taking the newest message with lastMessage. sendFiles and png build the upload bodies
 * that several tests share.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Send, edit and delete messages; attachments.
 */
class MessagesTest
{
    /**
     * Root of the stored data; the delete test resolves a channel's attachment folder under it to
     * count the files on disk.
     */
    private static Path data;

    /**
     * Channel ids in the order threeChannels returns them; ALICE gets 403 sending to restricted,
     * and an attachment id from random is not found under restricted.
     */
    private static String general, random, restricted;

    @BeforeAll
    static void start() throws Exception
    {
        data = HostClient.start();
        String[] channels = threeChannels();
        general = channels[0];
        random = channels[1];
        restricted = channels[2];
    }

    /**
     * Encodes a blank ARGB image of the given size as PNG; the download test compares the served
     * bytes with a second png(40, 30), so it relies on two calls giving equal bytes.
     */
    private static byte[] png( int width, int height ) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB ), "png", out );
        return out.toByteArray();
    }

    /**
     * Sends one message with a text file and a 40x30 PNG; the names in the JSON part "data" are
     * listed in the same order as the parts attachment0 and attachment1. The result is read from
     * ALICE's client "files", so that client must already have joined the channel.
     */
    private static JsonObject sendFiles( String channel ) throws Exception
    {
        Object[] body = multipart( "data", null, "application/json", "{'channelId':'%s','text':'files','attachments':[{'name':'notes.txt'},{'name':'pic.png'}]}".formatted( channel ),
                                   "attachment0", "notes.txt", "text/plain", "some notes".getBytes( StandardCharsets.UTF_8 ), "attachment1", "pic.png", "image/png", png( 40, 30 ) );
        // multipart returns the body bytes and the matching content type as a two-element array.
        assertEquals( 200, send( ALICE, "POST", "/meetup?method=meetup.sendmessage", (byte[])body[0], (String)body[1] ).status() );
        return lastMessage( poll( ALICE, "files" ) );
    }

    @Test
    void sentMessagesAreFormattedAndReachTheChannelsClients() throws Exception
    {
        // BOB has general open and CAROL has random open; CAROL polls once before the message so
        // the later poll of c1 is checked for what the message caused.
        tree( BOB, "b1" );
        event( BOB, "b1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
        tree( CAROL, "c1" );
        event( CAROL, "c1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( random ) );
        poll( CAROL, "c1" );

        // Mentions are sent in raw form as @user:<id> and @group:<id>; the formatted text replaces
        // them with display names in mention spans and turns **team** into strong.
        String text = "Hello **team** @user:%s and @group:%s".formatted( BOB_ID, CHAT_GROUP_ID );
        assertEquals( 200, call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'%s'}".formatted( general, text ) ).status() );
        JsonArray events = poll( BOB, "b1" );
        JsonObject message = lastMessage( events );
        assertEquals( text, message.get( "text" ).getAsString() );
        assertEquals( "Hello <strong>team</strong> <span class=\"mention\">@Bob Stone</span> and <span class=\"mention\">@Chat Users</span>", message.get( "formattedText" ).getAsString() );
        // The message is flagged as mentioning BOB, the reader, and the mentionsMap of the changed
        // event maps each raw token to its display name.
        assertTrue( message.get( "mentioned" ).getAsBoolean() );
        JsonObject mentions = find( events, "meetup.messages.changed" ).getAsJsonObject().getAsJsonObject( "mentionsMap" );
        assertEquals( "Bob Stone", mentions.get( "@user:" + BOB_ID ).getAsString() );
        assertEquals( "Chat Users", mentions.get( "@group:" + CHAT_GROUP_ID ).getAsString() );
        // CAROL, whose open channel is random, is only told that general has unread messages.
        assertEquals( general, find( poll( CAROL, "c1" ), "meetup.channelunread" ).getAsString() );

        tree( ALICE, "files" );
        event( ALICE, "files", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
        JsonArray attachments = sendFiles( general ).getAsJsonArray( "attachments" );
        assertEquals( "notes.txt", attachments.get( 0 ).getAsJsonObject().get( "name" ).getAsString() );
        assertEquals( "file", attachments.get( 0 ).getAsJsonObject().get( "type" ).getAsString() );
        JsonObject image = attachments.get( 1 ).getAsJsonObject();
        assertEquals( "image", image.get( "type" ).getAsString() );
        // The preview size is given as strings; a 40x30 image fits the preview box and keeps its
        // size.
        assertEquals( "40", image.getAsJsonObject( "properties" ).get( "previewWidth" ).getAsString() );
        assertEquals( "30", image.getAsJsonObject( "properties" ).get( "previewHeight" ).getAsString() );

        assertEquals( 403, call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'let me in'}".formatted( restricted ) ).status() );

        // An id of no known user renders as "@Deleted user", and HTML in the text is escaped, so
        // "<b>" becomes "&lt;b&gt;".
        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'@user:gone000000000000000000000 <b>'}".formatted( general ) );
        assertEquals( "<span class=\"mention\">@Deleted user</span> &lt;b&gt;", lastMessage( poll( BOB, "b1" ) ).get( "formattedText" ).getAsString() );
    }

    @Test
    void largeFilesKeepTheirBytesAndLargeImagesFitThePreviewBox() throws Exception
    {
        // Seed 7 makes the 200,000 bytes repeatable; BOB's download must return them unchanged.
        byte[] large = new byte[200_000];
        new java.util.Random( 7 ).nextBytes( large );
        tree( ALICE, "files" );
        event( ALICE, "files", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
        Object[] body = multipart( "data", null, "application/json", "{'channelId':'%s','attachments':[{'name':'large.bin'},{'name':'wide.png'}]}".formatted( general ),
                                   "attachment0", "large.bin", "application/octet-stream", large, "attachment1", "wide.png", "image/png", png( 1200, 800 ) );
        send( ALICE, "POST", "/meetup?method=meetup.sendmessage", (byte[])body[0], (String)body[1] );
        JsonArray attachments = lastMessage( poll( ALICE, "files" ) ).getAsJsonArray( "attachments" );
        JsonObject attachment = attachments.get( 0 ).getAsJsonObject();
        assertEquals( 200_000, attachment.get( "size" ).getAsInt() );
        assertArrayEquals( large, get( BOB, "/meetup?method=meetup.getattachment&channel=%s&attachment=%s".formatted( general, attachment.get( "id" ).getAsString() ) ).body() );
        // A 1200x800 image is scaled into the preview box keeping its ratio: the width becomes
        // 500, and 800 times 500/1200 is 333.3, stored as "333".
        assertEquals( "{\"previewHeight\":\"333\",\"previewWidth\":\"500\"}", attachments.get( 1 ).getAsJsonObject().get( "properties" ).toString() );
    }

    @Test
    void editedTextReachesTheClientsThatSeeTheMessage() throws Exception
    {
        tree( BOB, "e1" );
        event( BOB, "e1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( random ) );
        call( BOB, "meetup.sendmessage", "{'channelId':'%s','text':'draft'}".formatted( random ) );
        String id = lastMessage( poll( BOB, "e1" ) ).get( "id" ).getAsString();
        // CAROL has only restricted open, so the edit in random must not reach her client.
        tree( CAROL, "e2" );
        event( CAROL, "e2", "meetup.joinchannel", "{'channelId':'%s'}".formatted( restricted ) );
        poll( CAROL, "e2" );

        // The edit keeps the message id, and *text* is formatted as em.
        call( BOB, "meetup.updatemessage", "{'channelId':'%s','messageId':'%s','text':'final *text*'}".formatted( random, id ) );
        JsonObject edited = lastMessage( poll( BOB, "e1" ) );
        assertEquals( id, edited.get( "id" ).getAsString() );
        assertEquals( "final <em>text</em>", edited.get( "formattedText" ).getAsString() );
        assertNull( find( poll( CAROL, "e2" ), "meetup.messages.changed" ) );
    }

    @Test
    void deletedMessagesTakeTheirAttachmentsAlong() throws Exception
    {
        tree( ALICE, "files" );
        event( ALICE, "files", "meetup.joinchannel", "{'channelId':'%s'}".formatted( random ) );
        // Attachments lie in a folder named after the channel id; before the first upload there
        // may be no folder, so the count starts at 0.
        Path folder = data.resolve( "meetup/attachments/" + random );
        long files = Files.exists( folder ) ? Files.list( folder ).count() : 0;
        JsonObject message = sendFiles( random );
        String id = message.get( "id" ).getAsString();
        // Each attachment adds two files, its data and its meta data, so two attachments add four.
        assertEquals( files + 4, Files.list( folder ).count(), "data and meta data of two files" );

        // Deleting the message drops its id from visibleMessageIds, removes all four files and
        // makes the attachment fetch give 404.
        call( ALICE, "meetup.deletemessage", "{'channelId':'%s','messageId':'%s'}".formatted( random, id ) );
        JsonObject changed = find( poll( ALICE, "files" ), "meetup.messages.changed" ).getAsJsonObject();
        assertFalse( changed.getAsJsonArray( "visibleMessageIds" ).toString().contains( id ) );
        assertEquals( files, Files.list( folder ).count() );
        String attachment = message.getAsJsonArray( "attachments" ).get( 0 ).getAsJsonObject().get( "id" ).getAsString();
        assertEquals( 404, get( ALICE, "/meetup?method=meetup.getattachment&channel=%s&attachment=%s".formatted( random, attachment ) ).status() );
    }

    @Test
    void attachmentsAreServedInlineOrAsDownload() throws Exception
    {
        tree( ALICE, "files" );
        event( ALICE, "files", "meetup.joinchannel", "{'channelId':'%s'}".formatted( random ) );
        JsonArray attachments = sendFiles( random ).getAsJsonArray( "attachments" );
        String text = attachments.get( 0 ).getAsJsonObject().get( "id" ).getAsString();
        String image = attachments.get( 1 ).getAsJsonObject().get( "id" ).getAsString();

        // Without the download parameter the file is served inline with its stored content type;
        // with download=true it comes as an attachment, both times with its file name.
        Response inline = get( BOB, "/meetup?method=meetup.getattachment&channel=%s&attachment=%s".formatted( random, text ) );
        assertEquals( "some notes", inline.text() );
        assertEquals( "text/plain", inline.headers().firstValue( "Content-Type" ).orElse( "" ) );
        assertTrue( inline.headers().firstValue( "Content-Disposition" ).orElse( "" ).startsWith( "inline; filename=\"notes.txt\"" ) );

        Response download = get( BOB, "/meetup?method=meetup.getattachment&channel=%s&attachment=%s&download=true".formatted( random, image ) );
        assertArrayEquals( png( 40, 30 ), download.body() );
        assertEquals( "image/png", download.headers().firstValue( "Content-Type" ).orElse( "" ) );
        assertTrue( download.headers().firstValue( "Content-Disposition" ).orElse( "" ).startsWith( "attachment; filename=\"pic.png\"" ) );

        // An attachment id is only found under the channel it was sent to; asked for under
        // restricted it gives 404.
        assertEquals( 404, get( BOB, "/meetup?method=meetup.getattachment&channel=%s&attachment=%s".formatted( restricted, text ) ).status() );
    }
}
