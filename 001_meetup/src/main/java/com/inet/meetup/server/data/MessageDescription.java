package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;

import java.text.DateFormat;
import java.util.List;

/**
 * Contains basic metadata of a chat message.
 */
@JsonData
public class MessageDescription {

    private GUID id;

    private GUID userId;

    private String text;

    private String formattedText;

    private long created;

    private long modified;

    /**
     * date and time are derived from created in the constructor. modified is never formatted.
     */
    private String date;

    private String time;

    private boolean mentioned;

    /**
     * Null until setAttachments is called.
     */
    private List<AttachmentMetaDataDescription> attachments;

    /**
     * Create a new message data for JSON conversion.
     *
     * @param id unique GUID of this message
     * @param userId user GUID from the user that has send this message
     * @param text input text
     * @param formattedText text formatted with markdown
     * @param created created date and time in UTC milliseconds
     * @param modified modified date and time in UTC milliseconds
     * @param mentioned mentioned the current user
     */
    public MessageDescription( GUID id, GUID userId, String text, String formattedText, long created, long modified,
                               boolean mentioned ) {
        // Must run where ClientLocale and ClientTimezone describe the requesting client, because
        // the date and time strings are fixed here.
        this.id = id;
        this.userId = userId;
        this.text = text;
        this.formattedText = formattedText;
        this.created = created;
        this.modified = modified;
        this.mentioned = mentioned;

        // set client specific created date and time
        DateFormat df = DateFormat.getDateInstance( DateFormat.MEDIUM, ClientLocale.getThreadLocale() );
        // The SHORT time style omits seconds.
        DateFormat tf = DateFormat.getTimeInstance( DateFormat.SHORT, ClientLocale.getThreadLocale() );
        // Without the client time zone, both formatters would use the server's default zone.
        df.setTimeZone( ClientTimezone.getTimeZone() );
        tf.setTimeZone( ClientTimezone.getTimeZone() );
        // Example: created = 0 in a UTC zone gives the date 1 January 1970 and the time midnight,
        // in the client locale's format.
        this.date = df.format( created );
        this.time = tf.format( created );
    }

    /**
     * Sets a list of attachments, all available data as JSON.
     *
     * @param attachments list of attachments
     */
    public void setAttachments( List<AttachmentMetaDataDescription> attachments ) {
        this.attachments = attachments;
    }
}
