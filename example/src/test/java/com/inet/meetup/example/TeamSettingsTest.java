/*
 * Checks loading and saving team settings and the paged list of possible members. A save sends
 * changedTeams, where new teams and channels carry client ids such as new1, and the answer maps
 * those to server ids in mappedTeamIds and mappedChannelIds. The main test creates a team, changes
 * it, triggers each checked error, and finally deletes it, so its steps must run in this order.
 * teams, error and options wrap the three calls for short asserts.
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
 * Load and save the team settings, possible members.
 */
class TeamSettingsTest
{
    /**
     * Template for one entry of a user map keyed by user id; the loaded settings show the
     * account's name, not the "x" sent here.
     */
    private static final String MEMBER = "'%s':{'displayName':'x','active':true}";

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
    }

    /**
     * Teams this user may administer; BOB, only a member, gets none.
     */
    private static JsonArray teams( String user ) throws Exception
    {
        return call( user, "meetup.loadteamsettings", "{}" ).json().getAsJsonObject().getAsJsonArray( "teams" );
    }

    /**
     * Requires a 400 answer and returns the text of its error field.
     */
    private static String error( String user, String save ) throws Exception
    {
        Response response = call( user, "meetup.saveteamsettings", save );
        assertEquals( 400, response.status() );
        return response.json().getAsJsonObject().get( "error" ).getAsString();
    }

    /**
     * Loads one page of at most three options starting at currentSize and returns their labels.
     */
    private static List<String> options( String filter, int currentSize ) throws Exception
    {
        JsonObject page = call( ADMIN, "meetup.loadpossiblemembers", "{'filter':'%s','chunkSize':3,'currentSize':%d,'searchId':'s1'}".formatted( filter, currentSize ) ).json()
                        .getAsJsonObject();
        return StreamSupport.stream( page.getAsJsonArray( "options" ).spliterator(), false ).map( o -> o.getAsJsonObject().get( "label" ).getAsString() )
                        .collect( Collectors.toList() );
    }

    @Test
    void teamsAreCreatedChangedAndDeletedByTheirAdministrators() throws Exception
    {
        // The four ids fill, in order, the admin ALICE, the members ALICE and BOB, and Secret's
        // only member ALICE; Open has no member map.
        String save = "{'changedTeams':[{'id':'new1','displayName':'Project','isNew':true,'adminUsers':{" + MEMBER + "},'memberUsers':{" + MEMBER + "," + MEMBER + "},"
                        + "'channels':[{'id':'new2','teamId':'new1','displayName':'Open','isNew':true},{'id':'new3','teamId':'new1','displayName':'Secret','isNew':true,'memberUsers':{" + MEMBER + "}}]}]}";
        JsonObject ids = call( ADMIN, "meetup.saveteamsettings", save.formatted( ALICE_ID, ALICE_ID, BOB_ID, ALICE_ID ) ).json().getAsJsonObject();
        String team = ids.getAsJsonObject( "mappedTeamIds" ).get( "new1" ).getAsString();
        String open = ids.getAsJsonObject( "mappedChannelIds" ).get( "new2" ).getAsString();
        String secret = ids.getAsJsonObject( "mappedChannelIds" ).get( "new3" ).getAsString();

        JsonObject loaded = teams( ALICE ).get( 0 ).getAsJsonObject();
        assertEquals( "Project", loaded.get( "displayName" ).getAsString() );
        assertEquals( "{\"displayName\":\"Alice Miller\",\"active\":true}", loaded.getAsJsonObject( "adminUsers" ).get( ALICE_ID ).toString() );
        assertEquals( 2, loaded.getAsJsonArray( "channels" ).size() );
        assertEquals( 0, teams( BOB ).size() );
        // BOB is a team member but not in Secret, so his tree lacks its id.
        assertFalse( tree( BOB, "b1" ).toString().contains( secret ), "restricted channel" );

        // Renames the team, adds CAROL and deletes Secret; arguments are team, admin ALICE,
        // members ALICE, BOB and CAROL, then secret and team again.
        String change = "{'changedTeams':[{'id':'%s','displayName':'Project Y','adminUsers':{" + MEMBER + "},'memberUsers':{" + MEMBER + "," + MEMBER + "," + MEMBER + "},"
                        + "'channels':[{'id':'%s','teamId':'%s','displayName':'Secret','deleted':true}]}]}";
        call( ALICE, "meetup.saveteamsettings", change.formatted( team, ALICE_ID, ALICE_ID, BOB_ID, CAROL_ID, secret, team ) );
        assertTrue( tree( CAROL, "c1" ).toString().contains( "\"displayName\":\"Project Y\"" ) );
        // Only Open remains, compared as the list of JSON id strings.
        assertEquals( "[\"" + open + "\"]", StreamSupport.stream( teams( ALICE ).get( 0 ).getAsJsonObject().getAsJsonArray( "channels" ).spliterator(), false )
                        .map( c -> c.getAsJsonObject().get( "id" ) ).collect( Collectors.toList() ).toString() );

        assertEquals( "The team name must not be empty.", error( ADMIN, "{'changedTeams':[{'id':'new1','displayName':'','isNew':true}]}" ) );
        assertEquals( "The channel name must not be empty.", error( ADMIN, "{'changedTeams':[{'id':'new1','displayName':'T','isNew':true,'channels':[{'id':'n','displayName':'','isNew':true}]}]}" ) );
        // ALICE may not create a team, and BOB may not change one he does not administer; the
        // message uses the name from the request.
        assertEquals( "You are not allowed to administer the team \"New\".", error( ALICE, "{'changedTeams':[{'id':'new1','displayName':'New','isNew':true}]}" ) );
        assertEquals( "You are not allowed to administer the team \"Mine\".", error( BOB, "{'changedTeams':[{'id':'%s','displayName':'Mine'}]}".formatted( team ) ) );
        // A channel that was deleted, or one from another team such as General, is reported as
        // deleted in the meantime.
        assertEquals( "The channel \"Secret\" has been deleted in the meantime.",
                      error( ALICE, "{'changedTeams':[{'id':'%s','displayName':'Project Y','channels':[{'id':'%s','displayName':'Secret'}]}]}".formatted( team, secret ) ) );
        assertEquals( "The channel \"General\" has been deleted in the meantime.", error( ALICE,
                      "{'changedTeams':[{'id':'%s','displayName':'Project Y','channels':[{'id':'%s','displayName':'General'}]}]}".formatted( team, firstTeamChannel() ) ) );

        // Deleting the team removes it from ALICE's settings and from CAROL's tree.
        call( ALICE, "meetup.saveteamsettings", "{'changedTeams':[{'id':'%s','displayName':'Project Y','deleted':true}]}".formatted( team ) );
        assertEquals( 0, teams( ALICE ).size() );
        assertFalse( tree( CAROL, "c2" ).toString().contains( "Project Y" ) );
    }

    @Test
    void possibleMembersArePagedGroupsFirst() throws Exception
    {
        // Headers take a slot in a page of three: page 0 is "Groups" and two groups, page 3 is
        // "Users" and two users, page 6 the last two users.
        assertEquals( List.of( "Groups", "Administrators", "Chat Users" ), options( "", 0 ) );
        assertEquals( List.of( "Users", "Ada Admin", "Alice Miller" ), options( "", 3 ) );
        // Inactive users and users without MeetUp are left out.
        assertEquals( List.of( "Bob Stone", "Carol Jones" ), options( "", 6 ), "no inactive user, no user without MeetUp" );
        JsonElement count = call( ADMIN, "meetup.loadpossiblemembers", "{'filter':'','chunkSize':3,'currentSize':3,'searchId':'s1'}" ).json().getAsJsonObject().get( "totalCount" );
        // totalCount counts only the two groups and four users, not the two headers: 6.
        assertEquals( 6, count.getAsInt() );
        // With filter "o", Chat Users, Ada Admin and Alice Miller drop out, so the Users header
        // moves onto the first page.
        assertEquals( List.of( "Groups", "Administrators", "Users" ), options( "o", 0 ) );
        assertEquals( List.of( "Bob Stone", "Carol Jones" ), options( "o", 3 ) );
    }
}
