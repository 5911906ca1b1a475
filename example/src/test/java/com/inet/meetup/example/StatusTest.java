/*
 * Checks how statuses spread: a user who sets their own status gets it back as a currentuserstatus
 * event, and clients that have a channel open get a channelmembers list with the new status.
 * getuseronlinestatus is checked as seen by the user and by others, for a user who never
 * connected, and with DAVE as target or as asker. statusOf picks one user's entry out of such a
 * member list.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The own status and the status of other users.
 */
class StatusTest
{
    private static String general;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        general = firstTeamChannel();
    }

    /**
     * Searches the member array linearly by id and returns null when none matches, in which case
     * the caller's chained get fails the test with a NullPointerException.
     */
    private static JsonObject statusOf( JsonElement members, String userId )
    {
        for( JsonElement member : members.getAsJsonArray() )
        {
            if( member.getAsJsonObject().get( "id" ).getAsString().equals( userId ) )
            {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    void ownStatusGoesToOwnClientsAndToTheMemberListsOfOpenChannels() throws Exception
    {
        tree( ALICE, "a1" );
        event( ALICE, "a1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
        // BOB opens a client for his own status event; ALICE polls once first so her later poll is
        // read after the change.
        tree( BOB, "b1" );
        poll( ALICE, "a1" );

        assertEquals( 200, call( BOB, "meetup.setstatus", "{'id':'%s','status':'dnd','customStatus':'busy'}".formatted( BOB_ID ) ).status() );
        JsonObject own = find( poll( BOB, "b1" ), "meetup.currentuserstatus" ).getAsJsonObject();
        assertEquals( "dnd", own.get( "status" ).getAsString() );
        assertEquals( "busy", own.get( "customStatus" ).getAsString() );
        assertEquals( "dnd", statusOf( find( poll( ALICE, "a1" ), "meetup.channelmembers" ), BOB_ID ).get( "status" ).getAsString() );

        // A user may not set the status of another id (403), and ALICE still shows as online in
        // the member list that her next joinchannel event returns.
        assertEquals( 403, call( BOB, "meetup.setstatus", "{'id':'%s','status':'offline'}".formatted( ALICE_ID ) ).status() );
        assertEquals( "online", statusOf( find( event( ALICE, "a1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) ), "meetup.channelmembers" ), ALICE_ID )
                        .get( "status" ).getAsString() );
    }

    @Test
    void invisibleShowsAsOfflineToOthersOnly() throws Exception
    {
        tree( CAROL, "c1" );
        // Invisible: others see offline, while CAROL herself sees invisible.
        call( CAROL, "meetup.setstatus", "{'id':'%s','status':'invisible','customStatus':'away'}".formatted( CAROL_ID ) );
        JsonObject seen = call( ALICE, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( CAROL_ID ) ).json().getAsJsonObject();
        assertEquals( "offline", seen.get( "status" ).getAsString() );
        assertEquals( "invisible", call( CAROL, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( CAROL_ID ) ).json().getAsJsonObject().get( "status" ).getAsString() );
        assertEquals( "offline", call( ALICE, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( CAROL_ID ) ).json().getAsJsonObject().get( "status" ).getAsString() );

        // ADMIN opened no client in this class and is reported as offline.
        assertEquals( "offline", call( ALICE, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( ADMIN_ID ) ).json().getAsJsonObject().get( "status" ).getAsString(),
                      "never connected" );
        // The answer body is JSON null when the target user is DAVE or when DAVE asks.
        assertEquals( "null", call( ALICE, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( DAVE_ID ) ).text(), "no MeetUp permission" );
        assertEquals( "null", call( DAVE, "meetup.getuseronlinestatus", "{'userId':'%s'}".formatted( CAROL_ID ) ).text() );
    }
}
