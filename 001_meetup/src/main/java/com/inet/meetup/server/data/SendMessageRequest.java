package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.http.upload.AttachmentDescription;
import com.inet.id.GUID;

import java.util.List;

/**
 * Send as part of the send message request.
 *
 */
@JsonData
public class SendMessageRequest {

    /**
     * All fields come only from the request JSON.
     */
    private GUID channelId;

    private String text;

    /**
     * Null when the client sends no attachments. Do not assume an empty list.
     */
    private List<AttachmentDescription> attachments;

    /**
     * Returns the channel ID of this request.
     *
     * @return channel id
     */
    public GUID getChannelId() {
        return channelId;
    }

    /**
     * Returns the message text of this request.
     *
     * @return message text
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the attachments of this request.
     *
     * @return attachments
     */
    public List<AttachmentDescription> getAttachments() {
        return attachments;
    }

}
