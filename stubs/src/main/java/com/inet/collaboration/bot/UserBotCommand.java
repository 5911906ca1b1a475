/* Stand-in of the host platform: the one bot command the stand-in registers, "user <name>". */
package com.inet.collaboration.bot;

import com.inet.collaboration.bot.BotResponseFormatter.BotResponseField;
import com.inet.collaboration.bot.BotResponseFormatter.BotResponseValue;
import com.inet.usersandgroups.UserDirectory;
import com.inet.usersandgroups.api.user.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Looks a name up among the users: one match answers a card, anything else a text.
 */
public class UserBotCommand implements BotCommand
{
    private static final String PREFIX = "user ";

    @Override
    public boolean canHandle( String text )
    {
        return text != null && text.toLowerCase( Locale.ROOT ).startsWith( PREFIX );
    }

    @Override
    public void respondToCommand( String text, BotResponseFormatter formatter )
    {
        String name = text.substring( PREFIX.length() ).trim().toLowerCase( Locale.ROOT );
        List<UserDirectory.User> matches = UserDirectory.get().users().stream()
                        .filter( u -> !name.isEmpty() && ( u.login.toLowerCase( Locale.ROOT ).contains( name ) || u.displayName.toLowerCase( Locale.ROOT ).contains( name ) ) )
                        .collect( Collectors.toList() );
        if( matches.size() != 1 )
        {
            formatter.formatResponse( matches.isEmpty() ? "No user matches \"" + name + "\"." : matches.size() + " users match \"" + name + "\"." );
            return;
        }
        UserAccount user = new UserAccount( matches.get( 0 ) );
        List<BotResponseField> fields = new ArrayList<>();
        fields.add( new BotResponseField( "Login", new BotResponseValue( matches.get( 0 ).login ) ) );
        fields.add( new BotResponseField( "Display name", new BotResponseValue( user.getDisplayName() ) ) );
        fields.add( new BotResponseField( "Active", new BotResponseValue( String.valueOf( user.isActive() ) ) ) );
        formatter.formatResponse( user.getDisplayName(), "User bot", fields );
    }

    @Override
    public List<String> getSyntaxExamples()
    {
        return List.of( "user <name>" );
    }

    @Override
    public String getHelpDescription()
    {
        return "Shows the account of the user with that name.";
    }
}
