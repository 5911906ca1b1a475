/*
 * Checks that mentions in a message become notifications for the mentioned readers only. Start
 * creates, as ADMIN, a team "Board" whose only member is ADMIN, with one channel, and keeps the id
 * the server maps for the client id new2. The test reads each user's list through /notifications,
 * and since the counts build up across its steps, their order matters.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Notifications of mentions.
 */
class NotificationsTest
{
    private static String general, board;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        general = firstTeamChannel();
        String save = "{'changedTeams':[{'id':'new1','displayName':'Board','isNew':true,'memberUsers':{'%s':{'displayName':'x','active':true}},"
                        + "'channels':[{'id':'new2','teamId':'new1','displayName':'Board','isNew':true}]}]}";
        // The ids new1 and new2 mark the team and channel as new; mappedChannelIds in the answer
        // gives the server's id for new2.
        board = call( ADMIN, "meetup.saveteamsettings", save.formatted( ADMIN_ID ) ).json().getAsJsonObject().getAsJsonObject( "mappedChannelIds" ).get( "new2" ).getAsString();
    }

    private static JsonArray notifications( String user ) throws Exception
    {
        return get( user, "/notifications" ).json().getAsJsonArray();
    }

    @Test
    void mentionedReadersAreNotifiedButNotTheSenderOrThoseNotToDisturb() throws Exception
    {
        tree( CAROL, "c1" );
        // CAROL opens a client and sets do-not-disturb before the message is sent.
        call( CAROL, "meetup.setstatus", "{'id':'%s','status':'dnd'}".formatted( CAROL_ID ) );
        // One message mentions BOB, CAROL and the sender ALICE, but only BOB is notified: the
        // title is sender and channel, and the mentions in the message are resolved to display
        // names.
        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'hi @user:%s @user:%s @user:%s'}".formatted( general, BOB_ID, CAROL_ID, ALICE_ID ) );

        JsonArray bob = notifications( BOB );
        assertEquals( 1, bob.size() );
        JsonObject notification = bob.get( 0 ).getAsJsonObject();
        assertEquals( "Alice Miller (General)", notification.get( "title" ).getAsString() );
        assertEquals( "hi @Bob Stone @Carol Jones @Alice Miller", notification.get( "message" ).getAsString() );
        assertTrue( notification.get( "targetUrl" ).getAsString().startsWith( "meetup/channel/" + general + "/message/" ) );
        assertEquals( "MeetUp", notification.get( "group" ).getAsString() );
        assertEquals( 0, notifications( CAROL ).size() );
        assertEquals( 0, notifications( ALICE ).size() );

        // A group mention adds a second notification for BOB and still none for the sender.
        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'@group:%s'}".formatted( general, CHAT_GROUP_ID ) );
        assertEquals( 2, notifications( BOB ).size() );
        assertEquals( 0, notifications( ALICE ).size() );

        // BOB is not a member of the Board team, so a mention there adds nothing and the count
        // stays 2.
        call( ADMIN, "meetup.sendmessage", "{'channelId':'%s','text':'@user:%s'}".formatted( board, BOB_ID ) );
        assertEquals( 2, notifications( BOB ).size(), "bob cannot read that channel" );
    }
}
