package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.meetup.api.attachments.MeetUpAttachmentUtils;

import java.util.HashMap;

/**
 * The meta data of an attachment of a message
 */
@JsonData
public class MeetUpAttachment
{
    private GUID id;

    private String name;

    private String type = MeetUpAttachmentUtils.TYPE_FILE;

    private long size;

    private HashMap<String, String> properties = new HashMap<>();

    private MeetUpAttachment()
    {

    }

    /**
     * Creates a new instance.
     * 
     * @param id the ID of the attachment, a new one if null
     * @param name the file name
     * @param size the size in bytes
     * @return new instance.
     */
    public static MeetUpAttachment create( GUID id, String name, long size )
    {
        MeetUpAttachment r = new MeetUpAttachment();
        if( id == null )
        {
            id = GUID.generateNew();
        }
        r.id = id;
        r.name = name;
        r.size = size;
        return r;
    }

    /**
     * @return the id
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * @return the file name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the type, one of the TYPE constants of {@link MeetUpAttachmentUtils}
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType( String type )
    {
        this.type = type;
    }

    /**
     * @return the size in bytes
     */
    public long getSize()
    {
        return size;
    }

    /**
     * @return the additional properties
     */
    public HashMap<String, String> getProperties()
    {
        return properties;
    }

    /**
     * @param key the key of the property
     * @param value the value of the property
     */
    public void addProperty( String key, String value )
    {
        properties.put( key, value );
    }
}
