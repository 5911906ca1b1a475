/*
 * Checks mention suggestions and command suggestions. Start creates, as ADMIN, a team "Project"
 * with ALICE, BOB and CAROL and a channel "Core" limited to ALICE and BOB, and keeps Core's server
 * id. suggest and commands turn each answer into a list of short strings, so a test compares order
 * and content with one equals.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Mention and command suggestions.
 */
class SuggestionsTest
{
    private static String general, core;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        general = firstTeamChannel();
        // Template for one member entry; the five ids fill the team's three entries first and then
        // the channel's two.
        String member = "'%s':{'displayName':'x','active':true}";
        String save = "{'changedTeams':[{'id':'new1','displayName':'Project','isNew':true,'memberUsers':{" + member + "," + member + "," + member + "},"
                        + "'channels':[{'id':'new2','teamId':'new1','displayName':'Core','isNew':true,'memberUsers':{" + member + "," + member + "}}]}]}";
        core = call( ADMIN, "meetup.saveteamsettings", save.formatted( ALICE_ID, BOB_ID, CAROL_ID, ALICE_ID, BOB_ID ) ).json().getAsJsonObject().getAsJsonObject( "mappedChannelIds" )
                        .get( "new2" ).getAsString();
    }

    /**
     * Asks for mentions matching the phrase in a channel and returns each suggestion as
     * "type:displayName", in the server's order.
     */
    private static List<String> suggest( String user, String channel, String phrase ) throws Exception
    {
        JsonElement answer = call( user, "meetup.mentions", "{'channelId':'%s','phrase':'%s','clientId':'c1'}".formatted( channel, phrase ) ).json();
        return StreamSupport.stream( answer.getAsJsonObject().getAsJsonArray( "suggestions" ).spliterator(), false )
                        .map( s -> s.getAsJsonObject().get( "type" ).getAsString() + ":" + s.getAsJsonObject().get( "displayName" ).getAsString() ).collect( Collectors.toList() );
    }

    /**
     * Asks as ALICE for commands matching the phrase and returns each as "command|suffix|help
     * text".
     */
    private static List<String> commands( String phrase ) throws Exception
    {
        JsonElement answer = call( ALICE, "meetup.commands", "{'phrase':'%s'}".formatted( phrase ) ).json();
        return StreamSupport.stream( answer.getAsJsonObject().getAsJsonArray( "suggestions" ).spliterator(), false )
                        .map( s -> s.getAsJsonObject().get( "command" ).getAsString() + "|" + s.getAsJsonObject().get( "commandSuffix" ).getAsString() + "|"
                                        + s.getAsJsonObject().get( "helpText" ).getAsString() )
                        .collect( Collectors.toList() );
    }

    @Test
    void mentionsOfferUsersGroupsAndTheChannelLimitedToItsMembers() throws Exception
    {
        // With an empty phrase ALICE gets users, groups, then the channel entries all and online;
        // only BOB among users, since CAROL is not in Core and ALICE is not offered herself.
        assertEquals( List.of( "user:Bob Stone", "group:Chat Users", "channel:all", "channel:online" ), suggest( ALICE, core, "" ) );
        // These results match a case-insensitive prefix match on the display name: "on" finds
        // online but not Bob Stone, which holds it only inside a word.
        assertEquals( List.of( "user:Bob Stone" ), suggest( ALICE, core, "b" ) );
        assertEquals( List.of( "group:Chat Users" ), suggest( ALICE, core, "cha" ) );
        assertEquals( List.of( "channel:online" ), suggest( ALICE, core, "on" ) );
        // In general CAROL is offered even though she is not in Core.
        assertEquals( List.of( "user:Carol Jones" ), suggest( ALICE, general, "ca" ), "an open channel offers every user" );
        assertEquals( List.of(), suggest( CAROL, core, "" ), "not a member of the channel" );
    }

    @Test
    void commandsMatchThePhraseWithSuffixAndHelpText() throws Exception
    {
        // The empty phrase lists both commands, the first with an empty command text; "US" still
        // finds "user ", so case is ignored, and "x" finds nothing.
        assertEquals( List.of( "||Lists all available commands.", "user |<name>|Shows the account of the user with that name." ), commands( "" ) );
        assertEquals( List.of( "user |<name>|Shows the account of the user with that name." ), commands( "US" ) );
        assertEquals( List.of(), commands( "x" ) );
    }
}
