/*
 * Replaces each abbr element in a help page whose first child is the text MEETUP-COMMANDS with an
 * HTML table of all MeetUp commands. buildCommandsTable collects command descriptions from every
 * registered MeetUpCommandProvider and sorts them by command, ignoring case. It then groups
 * commands that share a help text, so that text appears once in a cell spanning their rows. The
 * table is built as an HTML string and parsed with jsoup, and its first body node is swapped in
 * for the placeholder.
 */
package com.inet.meetup.server;

import com.inet.help.HelpServerPlugin;
import com.inet.help.api.HelpPageContentProcessor;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.commands.CommandDescription;
import com.inet.meetup.api.commands.MeetUpCommandProvider;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Class that processes the documentation for help pages, adding a table of all available MeetUp commands through
 * the tag MEETUP-COMMANDS
 */
public class MeetUpHelpPageProcessor implements HelpPageContentProcessor
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void process( String helpKey, Document helpPage, List<HelpPage> helpNavigation, Locale locale )
    {
        Elements elements = helpPage.getElementsByTag( "abbr" );
        for( Element element : elements )
        {
            // Only the first child is inspected, and its class must be exactly TextNode (class
            // equality, not instanceof); whitespace around the placeholder text is ignored.
            final Node childNode = element.childNode( 0 );
            if( childNode.getClass().equals( TextNode.class ) && ( (TextNode)childNode ).text()
                                                                                        .trim()
                                                                                        .equals( "MEETUP-COMMANDS" ) )
            {
                StringBuilder code = new StringBuilder();
                code.append( "<div class='meetupcommands'>" );
                code.append( buildCommandsTable() );
                code.append( "</div>" );
                try
                {
                    // Jsoup.parse wraps the fragment in a full document, so the outer div is taken
                    // as the first child of body; a failure is logged and the loop continues with
                    // the next element.
                    element.replaceWith( Jsoup.parse( code.toString() ).getElementsByTag( "body" ).first().childNode( 0 ) );
                }
                catch( Exception ex )
                {
                    HelpServerPlugin.LOGGER.error( ex );
                }
            }
        }
    }

    private String buildCommandsTable()
    {
        StringBuilder code = new StringBuilder();
        code.append( "<div class='level3'><div class='table'>" );
        code.append( "<table class='inline licenseTable'>" );
        code.append( "<thead>" );
        code.append( "<tr><th>" ).append( MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.commands.help.header.command" ) )
            .append( "</th><th>" ).append( MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.commands.help.header.description" ) )
            .append( "</th></tr>" );
        code.append( "</tr>" );
        code.append( "</thead>" );
        // The lists of all providers are merged before sorting, so the order is alphabetical
        // across providers rather than per provider.
        List<CommandDescription> commands = new ArrayList<>();
        List<MeetUpCommandProvider> commandProviders = ServerPluginManager.getInstance()
                                                                          .get( MeetUpCommandProvider.class );
        for( MeetUpCommandProvider commandProvider : commandProviders )
        {
            commands.addAll( commandProvider.getCommands() );
        }
        // Sort them, case-insensitive, alphabetically
        commands.sort(
                       ( CommandDescription c1,
                         CommandDescription c2 ) -> c1.getCommand().compareToIgnoreCase( c2.getCommand() ) );
        // Group them by description, so we can output only one description
        LinkedHashMap<String, List<String>> commandsByDescription = new LinkedHashMap<>();
        for( CommandDescription command : commands )
        {
            // The LinkedHashMap keeps groups in the order their first command appears, which after
            // sorting is their alphabetically smallest command; for example 'b' and 'a' with text
            // T plus 'c' with text U give T: [a, b] followed by U: [c].
            commandsByDescription.computeIfAbsent( command.getHelpText(), c -> new ArrayList<>() )
                                 .add( command.getCommand() );
        }
        for( Map.Entry<String, List<String>> entry : commandsByDescription.entrySet() )
        {
            List<String> commandsForEntry = entry.getValue();
            int entryCount = commandsForEntry.size();
            boolean first = true;
            Iterator<String> i = commandsForEntry.iterator();
            while( i.hasNext() )
            {
                String command = i.next();
                // Inner borders are dropped so a group's rows read as one block: every row loses
                // its top border, and every row except the last also loses its bottom border.
                String tdStyle = "border-top: 0;";
                if( i.hasNext() )
                {
                    tdStyle += "border-bottom: 0;";
                }
                // A slash is put in front of the stored command text.
                code.append( "<tr><td style='" + tdStyle + "'><b>/" ).append( command ).append( "</b></td>" );
                if( first )
                {
                    // Only the group's first row gets the description cell, and its rowspan equals
                    // the group size, for example 2 for [a, b], so the later rows of the group
                    // need no description cell.
                    code.append( "<td rowspan='" + entryCount + "'>" );
                    code.append( entry.getKey() );
                    code.append( "</td></tr>" );
                    first = false;
                }
            }
        }
        code.append( "</table>" );
        code.append( "</div></div>" );
        return code.toString();
    }

}
