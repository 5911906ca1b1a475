package com.inet.meetup.api.attachments;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;

import java.util.List;

/**
 * A card is a json structure that is rendered with some content title. So maybe a human readable subjectline that is hyperlinked to a certain
 * url. The fields are optional then. But if present they are name value pairs, that are written next to the main hyperlink.
 */
@JsonData
public class CardAttachment
{
    private String title;

    private String url;

    /**
     * Each entry renders as one row, with the key as the label and the display name as the value.
     */
    private List<LocalizedKey> fields;

    /**
     * No-argument constructor for the JSON reader. Fields missing from the JSON stay null, so a
     * deserialized card may have a null url or null fields.
     */
    private CardAttachment()
    {
        // json
    }

    /**
     * Create a new instance of this data
     * 
     * @param title the title of the url
     * @param url the main url of the object that this card represents, like a contact, or a process instance.
     * @param fields the data title value pairs
     */
    public CardAttachment( String title, String url, List<LocalizedKey> fields )
    {
        this.title = title;
        this.url = url;
        // The list is stored as given, not copied.
        this.fields = fields;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @return the fields
     */
    public List<LocalizedKey> getFields()
    {
        return fields;
    }

}
