/*
 * Checks help pages and ticket page extensions for Alice, who may use MeetUp, and Dave, who may
 * not. The MeetUp help page must show the commands table, and the ticket plug-in must offer its
 * chat extension to MeetUp users only.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The help page with its commands table, the chat extension of ticket pages.
 */
class HelpAndTicketsTest
{
    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
    }

    @Test
    void helpPageShowsTheCommandsTable() throws Exception
    {
        String page = get( ALICE, "/help/meetup" ).text();
        // The placeholder must be replaced by the table, not left in the page.
        assertFalse( page.contains( "MEETUP-COMMANDS" ), page );
        assertTrue( page.contains( "<div class=\"meetupcommands\">" ) && page.contains( "<th>Command</th>" ), page );
        // The row for "/" comes before the row for "/user".
        assertTrue( page.indexOf( "<b>/</b>" ) < page.indexOf( "<b>/user " ) && page.contains( "Shows the account of the user with that name." ), page );
        // Dave is refused the MeetUp help, and an unknown help page answers 404.
        assertEquals( 403, get( DAVE, "/help/meetup" ).status() );
        assertTrue( get( ALICE, "/help/ticketlist" ).text().contains( "ticket" ) );
        assertEquals( 404, get( ALICE, "/help/nothing" ).status() );
    }

    @Test
    void ticketPagesOfferTheChatToMeetUpUsersOnly() throws Exception
    {
        // Alice gets exactly one extension, the chat, hidden by default; Dave gets none.
        JsonArray extensions = get( ALICE, "/tickets/7/extensions" ).json().getAsJsonArray();
        assertEquals( 1, extensions.size() );
        JsonObject chat = extensions.get( 0 ).getAsJsonObject();
        assertEquals( "meetupchat", chat.get( "name" ).getAsString() );
        assertEquals( "MeetUp chat", chat.get( "displayName" ).getAsString() );
        assertEquals( "Shows a MeetUp chat about the ticket on the ticket page.", chat.get( "description" ).getAsString() );
        assertFalse( chat.get( "defaultVisible" ).getAsBoolean() );
        assertEquals( 0, get( DAVE, "/tickets/7/extensions" ).json().getAsJsonArray().size() );
        // A ticket id that is not a number answers 400.
        assertEquals( 400, get( ALICE, "/tickets/seven/extensions" ).status() );
    }
}
