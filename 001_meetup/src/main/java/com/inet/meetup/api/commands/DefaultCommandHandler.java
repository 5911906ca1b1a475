/*
 * When the text after the slash is empty, this collects the command descriptions of every
 * registered provider, sorts them by name and posts them into the channel as a card. The card is
 * serialized to UTF-8 JSON and saved as an attachment of type card, which getPreviewHtml renders.
 * It is then added as a message with no user and no text. Any non-empty command returns false so
 * other handlers can try it.
 */
package com.inet.meetup.api.commands;

import com.inet.annotations.InternalApi;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.attachments.CardAttachment;
import com.inet.meetup.api.attachments.MeetUpAttachmentUtils;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.plugin.ServerPluginManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The command handler that shows a card with all available commands if the user types an empty command.
 */
@InternalApi
public class DefaultCommandHandler implements MeetUpCommandHandler
{
    @Override
    public boolean handleCommandMessage( GUID channelId, GUID userId, String cmd )
    {
        if( StringFunctions.isEmpty( cmd ) )
        {
            // the user has typed only the command prefix without a command name
            // create a card that shows all possible commands
            List<CommandDescription> commands = new ArrayList<>();
            List<MeetUpCommandProvider> providers = ServerPluginManager.getInstance().get( MeetUpCommandProvider.class );
            for( MeetUpCommandProvider commandProvider : providers )
            {
                List<CommandDescription> providerCommands = commandProvider.getCommands();
                if( providerCommands != null )
                    commands.addAll( providerCommands );
            }

            // Sorting ignores case, so the commands "help", "Away" and "" come out as "", "Away",
            // "help".
            commands.sort( (a, b) -> a.getCommand().compareToIgnoreCase( b.getCommand() ) );

            List<LocalizedKey> commandKeys = new ArrayList<>();
            for( CommandDescription commandDescription : commands )
            {
                // The slash-prefixed name becomes the card field label and the help text its
                // value, so the empty default command shows as a bare "/".
                commandKeys.add( new LocalizedKey( "/" + commandDescription.getCommand(), commandDescription.getHelpText() ) );
            }

            String title = MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.commands.usage.title" );
            CardAttachment cardAttachment = new CardAttachment( title, null, commandKeys );
            // The attachment size comes from this encoded byte array, not from the string length,
            // because multi-byte characters differ.
            byte[] data = new Json().toJson( cardAttachment ).getBytes( StandardCharsets.UTF_8 );

            MeetUpAttachment attachment = MeetUpAttachment.create( null, "card.json", data.length );
            attachment.setType( MeetUpAttachmentUtils.TYPE_CARD );
            MeetUpManager.getInstance().saveAttachment( channelId, attachment, new FastByteArrayInputStream( data ) );

            List<GUID> attachments = new ArrayList<>();
            attachments.add( attachment.getId() );
            MeetUpManager.getInstance().addMessage( channelId, null, null, attachments );

            // Returning true makes CommandMessageListener stop trying further handlers and skip
            // its no-command notice.
            return true;
        }
        return false;
    }

}
