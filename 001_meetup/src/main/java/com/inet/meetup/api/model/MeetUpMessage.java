package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.lib.util.SimpleMarkDownFunctions;
import com.inet.meetup.server.MessageFormatter;

import java.util.List;

/**
 * A message in a MeetUp channel
 */
@JsonData
public class MeetUpMessage
{

    /**
     * The number of leading characters of the GUID string that are replaced by the zero-padded
     * base-36 timestamp.
     */
    private static final int GUID_TIMEPART_LENGTH = 10;

    private GUID id;

    private GUID userId;

    private String text;

    /**
     * Transient, so the cached HTML is not serialized and is rebuilt lazily after loading.
     */
    private transient String formattedText;

    private long created;

    private long modified;

    private List<GUID> attachmentsIds;

    private MeetUpMessage()
    {

    }

    /**
     * Creates a new instance.
     * 
     * @param id the ID of the message
     * @param userId the user who send the message
     * @param text the actual text
     * @param created time
     * @param attachmentsIds the list of files send with this message
     */
    public MeetUpMessage( GUID id, GUID userId, String text, long created, List<GUID> attachmentsIds )
    {
        this.id = id;
        this.userId = userId;
        this.created = created;
        // modified is always the construction time, independent of the created value passed in.
        this.modified = System.currentTimeMillis();
        this.text = text;
        this.attachmentsIds = attachmentsIds;
    }

    /**
     * Creates a new instance.
     * 
     * @param userId the user who send the message
     * @param text the actual text
     */
    public MeetUpMessage( GUID userId, String text )
    {
        this( generateSortableGuid(), userId, text, System.currentTimeMillis(), null );
        // For a new message both times are the same instant.
        this.modified = this.created;
    }

    private static GUID generateSortableGuid()
    {
        // A timestamp of 8 base-36 digits gets two leading zeros, giving a fixed width of 10. This
        // makes ids sort by creation time. Past 10 digits fillZeros turns negative and nothing is
        // padded.
        String base36TimeStamp = Long.toString( System.currentTimeMillis(), 36 );
        StringBuilder sb = new StringBuilder( 25 );
        int fillZeros = GUID_TIMEPART_LENGTH - base36TimeStamp.length();
        for( int i = 0; i < fillZeros; i++ )
        {
            sb.append( '0' );
        }
        sb.append( base36TimeStamp );
        String guid = GUID.generateNew().toString();
        // The time part replaces the first 10 characters; the rest of the fresh GUID is kept.
        sb.append( guid.substring( GUID_TIMEPART_LENGTH ) );
        return GUID.valueOf( sb.toString() );
    }

    /**
     * Get the id of this message.
     * 
     * @return the id
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * Get the user id of the sender of this message.
     * 
     * @return the id of the user
     */
    public GUID getUserId()
    {
        return userId;
    }

    /**
     * returns the original input.
     * 
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Get the time when this message was recognized by the server.
     * 
     * @return the time
     */
    public long getCreated()
    {
        return created;
    }

    /**
     * Gets the time of the last edit of the message.
     * 
     * @return the time when the message was last edited
     */
    public long getModified()
    {
        return modified;
    }

    /**
     * Sets a list of uploaded files.
     * 
     * @param attachmentsIds list of ids
     */
    public void setAttachmentsIds( List<GUID> attachmentsIds )
    {
        this.attachmentsIds = attachmentsIds;
    }

    /**
     * Gets a list of files.
     * 
     * @return list of ids
     */
    public List<GUID> getAttachmentsIds()
    {
        return attachmentsIds;
    }

    /**
     * @return the formatted text
     */
    public String getFormattedText()
    {
        // Locked so that the formatting runs once per instance. The steps build on each other in
        // order: Markdown to HTML, then commands, then mentions on the resulting HTML.
        synchronized( this )
        {
            if( formattedText == null )
            {
                formattedText = SimpleMarkDownFunctions.convertToHtml( text );
                formattedText = MessageFormatter.formatCommand( formattedText );
                formattedText = MessageFormatter.formatMentions( formattedText );
            }
        }
        return formattedText;
    }

}
