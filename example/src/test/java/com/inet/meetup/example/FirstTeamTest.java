/*
 * Checks meetup.createfirstteam on the host shared by the JVM, and expects that no team exists yet
 * when it runs. A plain user gets null and still sees no team. The administrator's first call
 * creates "All Members" with its channel "General", which Alice sees. A second call creates a
 * separate team named after the administrator, which only the administrator sees, flagged as
 * admin.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The first team: meetup.createfirstteam.
 */
class FirstTeamTest
{
    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
    }

    @Test
    void firstTeamForAllThenOwnTeamsOnlyForAdministrators() throws Exception
    {
        // Bob is no administrator: the answer is null and the tree still reports no team.
        assertEquals( "null", call( BOB, "meetup.createfirstteam", "{}" ).text() );
        assertFalse( tree( ALICE, "a0" ).getAsJsonObject().get( "hasAtLeastOneTeam" ).getAsBoolean() );

        String general = firstTeamChannel();
        JsonObject team = tree( ALICE, "a1" ).getAsJsonObject().getAsJsonArray( "teams" ).get( 0 ).getAsJsonObject();
        assertEquals( "All Members", team.get( "displayName" ).getAsString() );
        assertEquals( "General", team.getAsJsonArray( "channels" ).get( 0 ).getAsJsonObject().get( "displayName" ).getAsString() );
        assertEquals( general, team.getAsJsonArray( "channels" ).get( 0 ).getAsJsonObject().get( "id" ).getAsString() );

        // Once a team exists, the call creates a new team instead of returning General again.
        String own = firstTeamChannel();
        assertNotEquals( general, own );
        assertEquals( 1, tree( ALICE, "a2" ).getAsJsonObject().getAsJsonArray( "teams" ).size() );
        // The administrator's own team is second in the list, after All Members.
        JsonObject adminTeam = tree( ADMIN, "ad" ).getAsJsonObject().getAsJsonArray( "teams" ).get( 1 ).getAsJsonObject();
        assertEquals( "Team \"Ada\"", adminTeam.get( "displayName" ).getAsString() );
        assertEquals( own, adminTeam.getAsJsonArray( "channels" ).get( 0 ).getAsJsonObject().get( "id" ).getAsString() );
        assertTrue( adminTeam.get( "admin" ).getAsBoolean() );
    }
}
