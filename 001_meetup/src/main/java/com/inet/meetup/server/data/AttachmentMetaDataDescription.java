package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.HashMap;

/**
 * Contains the meta data of a message attachment.
 */
@JsonData
public class AttachmentMetaDataDescription {

    /**
     * GUID of the attachment. It is set only by the constructor, and no setter can change it
     * later.
     */
    private GUID id;

    private String name;

    private String type;

    private String mimeType;

    private long size;

    /**
     * Stored as passed, not copied, so later changes to the caller's map show up in this object.
     */
    private HashMap<String, String> properties;

    /**
     * The constructor does not set this. It stays null until setPreviewHtml is called.
     */
    private String previewHtml;

    /**
     * Creates a new attachment description.
     *
     * @param id GUID of the attachment
     * @param name attachment file name
     * @param type attachment type
     * @param mimeType attachment mime type
     * @param size attachment size in byte
     * @param properties additional properties
     */
    public AttachmentMetaDataDescription(GUID id, String name, String type, String mimeType, long size,
                                         HashMap<String, String> properties) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mimeType = mimeType;
        this.size = size;
        this.properties = properties;
    }

    /**
     * Add preview html
     *
     * @param previewHtml the preview html
     */
    public void setPreviewHtml(String previewHtml) {
        this.previewHtml = previewHtml;
    }

}
