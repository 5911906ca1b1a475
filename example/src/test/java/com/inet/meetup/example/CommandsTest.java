/*
 * Alice joins General once on connection a1. Each test command is then sent as a chat message, and
 * the reply is read as the newest changed message on a1, which must carry no user id. A reply is
 * either a card, read from the previewHtml of its first attachment, or a plain or formatted text.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Chat commands.
 */
class CommandsTest
{
    private static String general;

    @BeforeAll
    static void start() throws Exception
    {
        HostClient.start();
        general = firstTeamChannel();
        tree( ALICE, "a1" );
        event( ALICE, "a1", "meetup.joinchannel", "{'channelId':'%s'}".formatted( general ) );
    }

    /**
     * @return the answer of the command: the newest message, sent by nobody
     */
    private static JsonObject answer( String command ) throws Exception
    {
        // The text goes through j, which turns every single quote into a double quote, so a
        // command here must not contain one.
        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'%s'}".formatted( general, command ) );
        JsonObject answer = lastMessage( poll( ALICE, "a1" ) );
        assertNull( answer.get( "userId" ) );
        return answer;
    }

    private static String card( JsonObject message )
    {
        // Only the first attachment is read, and it must be of type card.
        JsonObject attachment = message.getAsJsonArray( "attachments" ).get( 0 ).getAsJsonObject();
        assertEquals( "card", attachment.get( "type" ).getAsString() );
        return attachment.get( "previewHtml" ).getAsString();
    }

    @Test
    void commandsAnswerWithCardsOrTexts() throws Exception
    {
        String usage = card( answer( "/" ) );
        // "/" alone lists the commands; the placeholder of "/user <name>" appears HTML-escaped in
        // the card.
        assertTrue( usage.contains( "Available commands" ) && usage.contains( "/user &lt;name&gt;" ) && usage.contains( "Lists all available commands." ), usage );

        String user = card( answer( "/user bob" ) );
        assertTrue( user.contains( "<div class=\"cardtitle\">Bob Stone</div>" ) && user.contains( "<div class=\"cardfieldvalue\">bob</div>" ), user );

        // An unknown user is answered in plain text, an unknown command in formattedText with the
        // command in code markup.
        assertEquals( "No user matches \"nobody\".", answer( "/user nobody" ).get( "text" ).getAsString() );
        assertEquals( "The command <code>/nothing</code> is not known. Type / alone to list the available commands.", answer( "/nothing" ).get( "formattedText" ).getAsString() );
    }
}
