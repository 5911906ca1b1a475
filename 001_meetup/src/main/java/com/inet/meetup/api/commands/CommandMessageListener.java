package com.inet.meetup.api.commands;

import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpMessageListener;
import com.inet.meetup.api.model.MeetUpMessage;
import com.inet.plugin.ServerPluginManager;

import java.util.List;

/**
 * Listen to added messages. If a message starts with <code>/</code> then this listener is handler for this. It will
 * look for registered {@link MeetUpCommandHandler} that will handle the commandstring.
 */
public class CommandMessageListener implements MeetUpMessageListener
{

    @Override
    public void beforeMessageAdded( GUID channelId, MeetUpMessage message )
    {
        // not used

    }

    @Override
    public void messageAdded( GUID channelId, MeetUpMessage message )
    {
        String text = message.getText();
        // Messages without text are skipped, such as the card message posted by
        // DefaultCommandHandler.
        if( !StringFunctions.isEmpty( text ) && text.startsWith( "/" ) )
        {
            // "/" alone yields an empty command. Surrounding whitespace is dropped, so "/ help "
            // becomes "help".
            String cmd = text.substring( 1 ).trim();
            List<MeetUpCommandHandler> commandHandlers = ServerPluginManager.getInstance().get( MeetUpCommandHandler.class );
            for( MeetUpCommandHandler meetUpCommandHandler : commandHandlers )
            {
                // The first handler that returns true ends the search. Handlers are asked in the
                // order ServerPluginManager returns them.
                if( meetUpCommandHandler.handleCommandMessage( channelId, message.getUserId(), cmd ) )
                {
                    return;
                }
            }

            // no handler has handled our command. Tell this the user.
            String nocommand = MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.nocommand", "`/" + cmd + "`" );
            // Reached only when every handler returned false. The unknown command is echoed back
            // in backticks.
            MeetUpManager.getInstance().addMessage( channelId, null, nocommand, null );
        }

    }

    @Override
    public void beforeMessageChanged( GUID channelId, MeetUpMessage message )
    {
        // not used here
    }

    @Override
    public void messageChanged( GUID channelId, MeetUpMessage message )
    {
        // not used here
    }

    @Override
    public void messageDeleted( GUID channelId, MeetUpMessage message )
    {
        // not used here
    }
}
