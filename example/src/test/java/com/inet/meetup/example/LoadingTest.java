/*
 * Checks, through HTTP requests made as several users, that the MeetUp module is listed for three
 * users and not for DAVE, that bad sign-ins and unknown method or event names are refused, and
 * that the MeetUp page and the script, style and ticket bundles carry the expected pieces.
 * HostClient.start runs once before the tests, and every later request goes through the statically
 * imported helpers of HostClient.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both plug-ins loaded by the start, the modules list, the MeetUp page and the client bundles.
 */
class LoadingTest
{
    /**
     * JUnit runs this once before the first test of the class, so all three tests share whatever
     * state the start leaves behind.
     */
    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
    }

    @Test
    void modulesListMeetUpOnlyForUsersHoldingMeetUp() throws Exception
    {
        // Each of these users must get exactly one module entry with this name, path and
        // description; the user name is the assertion message, so a failure tells which user broke
        // it.
        for( String user : new String[] { ADMIN, ALICE, CAROL } )
        {
            JsonArray modules = get( user, "/modules" ).json().getAsJsonArray();
            assertEquals( 1, modules.size(), user );
            assertEquals( "MeetUp", modules.get( 0 ).getAsJsonObject().get( "name" ).getAsString() );
            assertEquals( "/meetup", modules.get( 0 ).getAsJsonObject().get( "path" ).getAsString() );
            assertEquals( "Team chat with teams, channels and direct messages.", modules.get( 0 ).getAsJsonObject().get( "description" ).getAsString() );
        }
        // DAVE gets an empty list, not an error status.
        assertEquals( 0, get( DAVE, "/modules" ).json().getAsJsonArray().size() );
    }

    @Test
    void signInAndUnknownNamesAreRefused() throws Exception
    {
        // A wrong password and an unknown user name both give 401, while a signed-in user who
        // names an unknown method, or posts an unknown event to the /ws polling endpoint, gets
        // 404.
        assertEquals( 401, send( base(), ALICE, "wrong", "GET", "/modules", null, null ).status() );
        assertEquals( 401, send( base(), "eve", "eve", "GET", "/modules", null, null ).status() );
        assertEquals( 404, call( ALICE, "meetup.nosuchmethod", "{}" ).status() );
        assertEquals( 404, send( ALICE, "POST", "/ws?pollingID=x", j( "{'event':'meetup.nosuchevent'}" ).getBytes( StandardCharsets.UTF_8 ), "application/json" ).status() );
    }

    @Test
    void pageAndClientBundles() throws Exception
    {
        String page = get( ALICE, "/meetup" ).text();
        assertTrue( page.contains( "<title>MeetUp</title>" ), page );
        assertTrue( page.contains( "<script src=\"/remotegui/meetup.js\"></script>" ), page );

        // The bundle is checked for each listed file as its name in parentheses, and for a
        // translated string as a JSON key-value pair.
        String js = get( ALICE, "/remotegui/meetup.js" ).text();
        for( String file : new String[] { "meetupmodel.js", "meetupfactory.js", "meetupcontroller.js", "meetupconversation.js", "meetupcomponents.js", "meetupinputbox.js", "teamsettingscontroller.js" } )
        {
            assertTrue( js.contains( "(" + file + ")" ), file );
        }
        assertTrue( js.contains( "\"meetup.teamsettings.team.groups\":\"Groups\"" ), js );

        String css = get( ALICE, "/remotegui/defaulttheme.css" ).text();
        // The MeetUp style sheet has to come before the sprite style sheet in the combined theme.
        assertTrue( css.indexOf( "MeetUp style sheet (meetup.css)" ) < css.indexOf( "MeetUp sprite style sheet" ) );
        assertTrue( css.contains( "ticket page style sheet (meetup.css)" ) );
        assertTrue( get( ALICE, "/remotegui/teamsettings.html" ).text().contains( "(teamsettings.html)" ) );

        String tickets = get( ALICE, "/remotegui/helpdesk.ticket.extensions.js" ).text();
        // The ticket extension bundle must hold the chat extension and the input box but not the
        // full MeetUp controller.
        assertTrue( tickets.contains( "(meetupchatextension.js)" ) && tickets.contains( "(meetupinputbox.js)" ) && !tickets.contains( "(meetupcontroller.js)" ), tickets );
        assertTrue( tickets.contains( "\"meetup.integration.ticketlist.meetupchat.displayname\":\"MeetUp chat\"" ) && tickets.contains( "\"meetup.notificationgroup\"" ), tickets );

        // A resource that no bundle provides gives 404.
        assertEquals( 404, get( ALICE, "/remotegui/nothing.js" ).status() );
    }
}
