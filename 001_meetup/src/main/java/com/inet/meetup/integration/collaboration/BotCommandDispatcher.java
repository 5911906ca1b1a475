/*
 * Routes a MeetUp command message to the first registered bot command that accepts its text, so
 * bot commands registered with the plugin manager can answer in MeetUp. Replies go through a
 * MeetUpResponseFormatter bound to the originating channel and sender.
 */
package com.inet.meetup.integration.collaboration;

import com.inet.collaboration.bot.BotCommand;
import com.inet.id.GUID;
import com.inet.meetup.api.commands.MeetUpCommandHandler;
import com.inet.plugin.ServerPluginManager;

import java.util.List;

/**
 * {@link MeetUpCommandHandler} that looks for {@link BotCommand}s that will handle the message
 */
public class BotCommandDispatcher implements MeetUpCommandHandler
{

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleCommandMessage( GUID channelId, GUID senderId, String text )
    {
        List<BotCommand> botCommands = ServerPluginManager.getInstance().get( BotCommand.class );
        for( BotCommand botCommand : botCommands )
        {
            // Only the first command that accepts the text responds, following the order of the
            // plugin manager's list; false is returned when none accepts it.
            if( botCommand.canHandle( text ) )
            {
                botCommand.respondToCommand( text, new MeetUpResponseFormatter( channelId, senderId ) );
                return true;
            }
        }
        return false;
    }

}
