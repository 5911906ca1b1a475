/*
 * Rewrites message text for display. formatMentions replaces user, group and channel mention
 * tokens with HTML spans that hold a readable, HTML-escaped name. formatCommand wraps a message
 * that starts with a slash in a command span. Both methods return empty input unchanged.
 */
package com.inet.meetup.server;

import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.regex.Pattern;

/**
 * Utility class that formats message content
 */
public class MessageFormatter
{

    public static final Pattern MENTION_PATTERN = Pattern.compile( "@((user|group):([0-9a-z]{25})|(channel):(all|online))",
                                                                   Pattern.CASE_INSENSITIVE );

    /**
     * Formats mentions
     * 
     * @param messageContent the message content
     * @return content with formatted mentions
     */
    public static String formatMentions( String messageContent )
    {
        if( StringFunctions.isEmpty( messageContent ) )
        {
            return messageContent;
        }
        return MENTION_PATTERN.matcher( messageContent ).replaceAll( m -> {
            String type = m.group( 2 );
            String id = m.group( 3 );
            // A null group 2 means the channel alternative matched, so type and id come from
            // groups 4 and 5; for @channel:all the name shown is 'all'.
            if( type == null )
            {
                type = m.group( 4 );
                id = m.group( 5 );
            }
            // Channel mentions keep the matched id text as their name, while users and groups are
            // looked up below.
            String mentionName = id;
            if( "user".equalsIgnoreCase( type ) )
            {
                // The 25-character matched text is passed to GUID.valueOf; if no account is found,
                // a localized deleted-user label is shown instead of the id.
                UserAccount user = UserManager.getInstance().getUserAccount( GUID.valueOf( id ) );
                if( user != null )
                {
                    mentionName = user.getDisplayName();
                }
                else
                {
                    mentionName = MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.mention.user.deleted" );
                }

            }
            else if( "group".equalsIgnoreCase( type ) )
            {
                UserGroupInfo group = UserGroupManager.getInstance().getGroup( GUID.valueOf( id ) );
                if( group != null )
                {
                    mentionName = group.getDisplayName();
                }
                else
                {
                    mentionName = MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.mention.group.deleted" );
                }
            }
            // After HTML escaping, backslashes and dollar signs are escaped because replaceAll
            // reads them in the replacement as escapes and group references; a name such as 'A$1'
            // would otherwise insert group 1 of the match.
            return "<span class=\"mention\">@" + escapeHtml( mentionName ).replace( "\\", "\\\\" ).replace( "$", "\\$" ) + "</span>";
        } );
    }

    /**
     * Encodes the characters of a plain text that have a meaning in HTML
     * 
     * @param text the plain text
     * @return the text encoded for use in HTML
     */
    private static String escapeHtml( String text )
    {
        // Replaces the five characters &, <, >, double quote and single quote with entities, one
        // character at a time, and copies every other character unchanged.
        StringBuilder builder = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch( c )
            {
                case '&':
                    builder.append( "&amp;" );
                    break;
                case '<':
                    builder.append( "&lt;" );
                    break;
                case '>':
                    builder.append( "&gt;" );
                    break;
                case '"':
                    builder.append( "&quot;" );
                    break;
                case '\'':
                    builder.append( "&#39;" );
                    break;
                default:
                    builder.append( c );
            }
        }
        return builder.toString();
    }

    /**
     * Formats commands. For this we simply embed the entire command into a &lt;span class="meetupcommand"&gt;-block.
     * 
     * @param messageContent the message
     * @return formatted content
     */
    public static String formatCommand( String messageContent )
    {
        if( StringFunctions.isEmpty( messageContent ) )
        {
            return messageContent;
        }
        // Only a leading slash counts, so text with a slash elsewhere, such as 'a/b', is returned
        // as it is.
        if( messageContent.startsWith( "/" ) )
        {
            messageContent = "<span class=\"meetupcommand\">" + messageContent + "</span>";
        }
        return messageContent;
    }

}
