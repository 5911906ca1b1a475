/*
 * Lists every registered bot command for MeetUp by turning each of its syntax examples into a
 * CommandDescription that carries the command's help description.
 */
package com.inet.meetup.integration.collaboration;

import com.inet.collaboration.bot.BotCommand;
import com.inet.meetup.api.commands.CommandDescription;
import com.inet.meetup.api.commands.MeetUpCommandProvider;
import com.inet.plugin.ServerPluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MeetUpCommandProvider} that includes all {@link BotCommand}s
 */
public class BotCommandProvider implements MeetUpCommandProvider
{

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CommandDescription> getCommands()
    {
        List<CommandDescription> commands = new ArrayList<>();
        List<BotCommand> botCommands = ServerPluginManager.getInstance().get( BotCommand.class );
        for( BotCommand botCommand : botCommands )
        {
            List<String> syntaxExamples = botCommand.getSyntaxExamples();
            // A command with several syntax examples yields several entries that share one help
            // text; the help page processor later groups entries by that text so it is shown once.
            for( String example : syntaxExamples )
            {
                commands.add( new CommandDescription( example, botCommand.getHelpDescription() ) );
            }
        }
        return commands;
    }

}
