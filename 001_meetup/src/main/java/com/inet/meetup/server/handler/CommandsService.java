/*
 * Collects the command descriptions of every registered MeetUpCommandProvider plugin and turns
 * them into suggestions for a typed phrase. Each command text is split into the part the user
 * types and a trailing filter phrase. The list is then narrowed to commands whose typed part
 * starts with the phrase, sorted case-insensitively and cut to ten entries. Providers are queried
 * afresh on every call; nothing is cached.
 */
package com.inet.meetup.server.handler;

import com.inet.lib.util.StringFunctions;
import com.inet.meetup.api.commands.CommandDescription;
import com.inet.meetup.api.commands.MeetUpCommandProvider;
import com.inet.meetup.server.data.CommandSuggestion;
import com.inet.meetup.server.data.CommandsRequest;
import com.inet.meetup.server.data.CommandsResponse;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service to get a list of commands.
 *
 */
public class CommandsService extends ServiceMethod<CommandsRequest, CommandsResponse> {

    /**
     * Get suggestions for a possible command.
     *
     * @param request the request
     * @param response the response to write to
     * @param commandsRequest the data send to the service
     * @return commands the list of commands that are good suggestions based on the supplied phrase.
     * @throws IOException if communication fails
     */
    public CommandsResponse suggestCommands( HttpServletRequest request, HttpServletResponse response,
                                             CommandsRequest commandsRequest ) throws IOException
    {

        List<CommandSuggestion> commands = new ArrayList<>();
        List<MeetUpCommandProvider> commandProvider = ServerPluginManager.getInstance().get( MeetUpCommandProvider.class );
        for( MeetUpCommandProvider provider : commandProvider )
        {
            List<CommandDescription> newCmds = provider.getCommands();
            // A provider returning null contributes nothing instead of failing the whole request.
            if( newCmds != null )
            {
                for( CommandDescription cmd : newCmds )
                {
                    String command = cmd.getCommand();
                    String filterPhrase = "";
                    // The split at '<' keeps the bracket in the filter phrase. For example
                    // "/remind <text>" gives command "/remind " (trailing space kept) and filter
                    // "<text>".
                    int filterStart = command.lastIndexOf( "<" );
                    if( filterStart >= 0 )
                    {
                        filterPhrase = command.substring( filterStart );
                        command = command.substring( 0, filterStart );
                    }
                    // This runs on the already shortened command and, if '#' is found, replaces
                    // any '<' phrase. "/join #channel" gives command "/join #" and filter
                    // "channel". "/x #a <b>" ends as command "/x #" and filter "a ", so "<b>" is
                    // lost.
                    filterStart = command.lastIndexOf( "#" );
                    if( filterStart >= 0 )
                    {
                        filterPhrase = command.substring( filterStart + 1 );
                        command = command.substring( 0, filterStart + 1 );
                    }
                    commands.add( new CommandSuggestion( command, filterPhrase, cmd.getHelpText() ) );
                }
            }
        }

        String phrase = commandsRequest.getPhrase();
        // A null or empty phrase keeps every command.
        if( !StringFunctions.isEmpty( phrase ) )
        {
            // The comparison lowercases both sides and uses only the command part, never the
            // filter phrase, so "/RE" matches "/remind ".
            commands.removeIf( commandSuggestion -> !commandSuggestion.getCommand().toLowerCase().startsWith( phrase.toLowerCase() ) );
        }

        // Sorting happens after filtering, so the ten kept entries are the alphabetically first
        // matches.
        commands.sort( ( first, second ) -> first.getCommand().compareToIgnoreCase( second.getCommand() ) );

        if( commands.size() > 10 )
        {
            // subList returns a view over the first ten entries of the sorted list.
            commands = commands.subList( 0, 10 );
        }

        return new CommandsResponse( commands );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.commands";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data ) throws IOException
    {
        return suggestCommands( req, res, (CommandsRequest)data );
    }

}
