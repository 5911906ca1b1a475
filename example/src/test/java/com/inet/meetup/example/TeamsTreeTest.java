/*
 * Integration tests against the host started once through HostClient, covering the teams tree sent
 * to connections and the UI settings. The first test checks the events a connection gets for a
 * tree request, then that an admin's team save and delete are pushed only to connections of the
 * team's members. The second test checks that UI settings outlive the connection they were saved
 * on. The first test deletes the team it adds, so the default team stays first for the other test.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The teams and channels tree, pushed to open connections; the UI settings.
 */
class TeamsTreeTest
{
    /**
     * Id of the first channel of the first team, read once before any test; both tests compare
     * against it.
     */
    private static String general;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        general = firstTeamChannel();
    }

    private static List<String> teamNames( JsonElement tree )
    {
        // Keeps the order of the array as sent, so the assertions on the result also check the
        // server's sorting.
        return StreamSupport.stream( tree.getAsJsonObject().getAsJsonArray( "teams" ).spliterator(), false )
                        .map( t -> t.getAsJsonObject().get( "displayName" ).getAsString() ).collect( Collectors.toList() );
    }

    @Test
    void treeIsSentAndPushedToEachConnectionInItsUsersView() throws Exception
    {
        JsonArray events = event( ALICE, "a1", "meetup.getteamsandchannels", null );
        assertEquals( List.of( "meetup.uisettings", "meetup.currentuserstatus", "meetup.teamsandchannels" ), names( events ) );
        assertEquals( ALICE_ID, find( events, "meetup.currentuserstatus" ).getAsJsonObject().get( "id" ).getAsString() );
        assertFalse( find( events, "meetup.teamsandchannels" ).getAsJsonObject().get( "meetUpAdmin" ).getAsBoolean() );
        // Bob gets his own connection before the save, so the push can be checked for him as well.
        tree( BOB, "b1" );

        // Ids such as new1 are placeholders. The reply maps them to server ids under
        // mappedTeamIds, which is needed below to delete the team. Alice is the team's only
        // member.
        String save = "{'changedTeams':[{'id':'new1','displayName':'adventure','isNew':true,'memberUsers':{'%s':{'displayName':'Alice','active':true}},"
                        + "'channels':[{'id':'new2','teamId':'new1','displayName':'Talk','isNew':true}]}]}";
        JsonObject saved = call( ADMIN, "meetup.saveteamsettings", save.formatted( ALICE_ID ) ).json().getAsJsonObject();
        // Ignoring case, "adventure" comes before "all members" because d sorts before l. With
        // case, 'A' (65) before 'a' (97) would put All Members first.
        assertEquals( List.of( "adventure", "All Members" ), teamNames( find( poll( ALICE, "a1" ), "meetup.teamsandchannels" ) ), "sorted by name, ignoring case" );
        // Bob is not a member of the new team, so his pushed tree still lists only the default
        // team.
        assertEquals( List.of( "All Members" ), teamNames( find( poll( BOB, "b1" ), "meetup.teamsandchannels" ) ) );

        String teamId = saved.getAsJsonObject( "mappedTeamIds" ).get( "new1" ).getAsString();
        call( ADMIN, "meetup.saveteamsettings", "{'changedTeams':[{'id':'%s','displayName':'adventure','deleted':true}]}".formatted( teamId ) );
        assertEquals( List.of( "All Members" ), teamNames( find( poll( ALICE, "a1" ), "meetup.teamsandchannels" ) ) );
        // A fresh connection shows that the default team still leads with the general channel
        // after the save and delete.
        assertEquals( general, tree( ALICE, "a2" ).getAsJsonObject().getAsJsonArray( "teams" ).get( 0 ).getAsJsonObject().getAsJsonArray( "channels" ).get( 0 )
                        .getAsJsonObject().get( "id" ).getAsString() );
    }

    @Test
    void uiSettingsAreKeptAndAStaleSelectedChannelIsRemoved() throws Exception
    {
        // Saved on connection u1 and read on u2, so the settings belong to the user rather than to
        // one connection.
        event( BOB, "u1", "meetup.saveuisettings", "{'selectedChannel':'%s','theme':'dark'}".formatted( general ) );
        JsonObject settings = find( event( BOB, "u2", "meetup.getteamsandchannels", null ), "meetup.uisettings" ).getAsJsonObject();
        assertEquals( general, settings.get( "selectedChannel" ).getAsString() );
        assertEquals( "dark", settings.get( "theme" ).getAsString() );

        // "gone" names no channel, so selectedChannel is absent when the settings are read back,
        // while the theme is kept.
        event( BOB, "u1", "meetup.saveuisettings", "{'selectedChannel':'gone','theme':'light'}" );
        settings = find( event( BOB, "u3", "meetup.getteamsandchannels", null ), "meetup.uisettings" ).getAsJsonObject();
        assertNull( settings.get( "selectedChannel" ) );
        assertEquals( "light", settings.get( "theme" ).getAsString() );
    }
}
