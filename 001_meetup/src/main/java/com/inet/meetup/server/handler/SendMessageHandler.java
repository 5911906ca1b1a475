/*
 * Handles the service call that posts a message to a channel for the current user, with optional
 * file attachments. It first checks that the channel and its team exist and are available, and
 * answers 403 otherwise. It then stores each uploaded file part through MeetUpManager and adds the
 * message with the collected attachment ids.
 */
package com.inet.meetup.server.handler;

import com.inet.error.ErrorCode;
import com.inet.http.upload.AttachmentDescription;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.attachments.MeetUpAttachmentUtils;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.server.data.SendMessageRequest;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The send message function.
 */
public class SendMessageHandler extends ServiceMethod<SendMessageRequest, Void>
{

    /**
     * Send the message and store it.
     *
     * @param req the servlet request
     * @param res response
     * @param data the data
     * @return the response
     * @throws IOException if an input or output exception occurred
     */
    public Void sendMessage( HttpServletRequest req, HttpServletResponse res, SendMessageRequest data )
            throws IOException
    {
        MeetUpManager meetUpManager = MeetUpManager.getInstance();

        // the channel and its team must be available
        MeetUpChannel channel = MeetUpManager.getInstance().getChannel(data.getChannelId());
        // Nothing is stored when the channel or team check fails; the error is written to the
        // response and null is returned.
        if (channel == null || !channel.isAvailable())
        {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Access not granted");
            return null;
        }
        GUID teamId = channel.getTeamId();
        MeetUpTeam team = MeetUpManager.getInstance().getTeam(teamId);
        if (team == null || !team.isAvailable())
        {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Access not granted");
            return null;
        }

        // save attachments
        List<GUID> attachmentIds = null;
        // attachmentIds stays null when there are no attachments, and addMessage then receives
        // null.
        List<AttachmentDescription> attachments = data.getAttachments();
        if (attachments != null && !attachments.isEmpty())
        {
            attachmentIds = new ArrayList<>();
            // Attachments are matched to multipart parts by position: the first description reads
            // part "attachment0", the second reads "attachment1", and so on.
            int i = 0;
            for (AttachmentDescription attachmentDescription : attachments)
            {
                try
                {
                    Part part = req.getPart("attachment" + (i++));
                    try (InputStream in = part.getInputStream())
                    {
                        // The attachment is built with a null id and with the size taken from the
                        // upload part. Its id is read only after saving and after the preview
                        // metadata update.
                        MeetUpAttachment attachment = MeetUpAttachment.create(null, attachmentDescription.getName(), part.getSize());
                        meetUpManager.saveAttachment(data.getChannelId(), attachment, in);
                        MeetUpAttachmentUtils.updateMetaDataForPreview(data.getChannelId(), attachment);
                        attachmentIds.add(attachment.getId());
                    }
                }
                catch (IOException | ServletException ex)
                {
                    // An upload or servlet error is logged and then passed on through
                    // ErrorCode.throwAny.
                    MeetUpServerPlugin.LOGGER.error(ex);
                    ErrorCode.throwAny(ex);
                }
            }
        }

        // prepare and add message
        String text = data.getText();
        if (!StringFunctions.isEmpty(text))
        {
            // Non-breaking spaces become plain spaces, while null or empty text is passed on
            // unchanged.
            text = text.replace('\u00a0', ' ');
        }
        // The sender is always the current user account, never a value taken from the request.
        meetUpManager.addMessage(data.getChannelId(), UserManager.getInstance().getCurrentUserAccountID(), text,
                                 attachmentIds);
        return null;
    }

    @Override
    public String getMethodName()
    {
        return "meetup.sendmessage";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data )
            throws IOException
    {
        // Casts the untyped payload to the request type; any other type ends in a
        // ClassCastException.
        return sendMessage(req, res, (SendMessageRequest)data);
    }
}
