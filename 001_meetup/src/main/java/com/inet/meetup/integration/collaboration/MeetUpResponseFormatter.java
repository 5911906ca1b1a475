/*
 * Turns bot replies into MeetUp messages in a fixed channel. Plain text is added directly as a new
 * message. Structured field data becomes a JSON card attachment, which is saved to the channel
 * first and then posted by its id in a message that has no text.
 */
package com.inet.meetup.integration.collaboration;

import com.inet.collaboration.bot.BotResponseFormatter;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.json.Json;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.attachments.CardAttachment;
import com.inet.meetup.api.attachments.MeetUpAttachmentUtils;
import com.inet.meetup.api.model.MeetUpAttachment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link BotResponseFormatter} that produces messages for MeetUp geared towards the originating channel and user (if
 * used)
 */
public class MeetUpResponseFormatter implements BotResponseFormatter
{

    private GUID channelId;

    private GUID userId;

    /**
     * @param channelId id of the channel to add the message to
     * @param userId optional user id, may be null
     */
    public MeetUpResponseFormatter( GUID channelId, GUID userId )
    {
        this.channelId = channelId;
        this.userId = userId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void formatResponse( String text )
    {
        MeetUpManager manager = MeetUpManager.getInstance();
        // Only the channel and the text are supplied; the second and fourth arguments are null.
        manager.addMessage( channelId, null, text, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void formatResponse( String title, String authorName, List<BotResponseField> fieldData )
    {
        List<LocalizedKey> fields = new ArrayList<>();
        for( BotResponseField field : fieldData )
        {
            String key = field.getLabel();
            BotResponseValue value = field.getValue();
            String valueStr = value.getStringValue();
            if( value instanceof BotResponseLinkValue )
            {
                // Link values become Markdown links, so a value 'Docs' with URL x is rendered as
                // [Docs](x).
                valueStr = "[" + valueStr + "](" + ( (BotResponseLinkValue)value ).getURL() + ")";
            }
            // Labels are wrapped in double asterisks so they render bold as Markdown.
            fields.add( new LocalizedKey( "**" + key + "**", valueStr ) );
        }
        CardAttachment card = new CardAttachment( title, authorName, fields );
        Json json = new Json();

        byte[] bytes = json.toJson( card ).getBytes( StandardCharsets.UTF_8 );
        // The declared size is the UTF-8 byte length of the JSON, which matches the stream saved
        // below.
        MeetUpAttachment attachment = MeetUpAttachment.create( null, "card.json", bytes.length );
        attachment.setType( MeetUpAttachmentUtils.TYPE_CARD );
        // The attachment is stored before the message is added, so the id referenced below already
        // has saved content.
        MeetUpManager.getInstance().saveAttachment( channelId, attachment, new FastByteArrayInputStream( bytes ) );

        List<GUID> attachments = new ArrayList<>();
        attachments.add( attachment.getId() );
        MeetUpManager.getInstance().addMessage( channelId, null, null, attachments );
    }

}
