/*
 * Streams a stored chat attachment back to the browser, taking the channel and attachment ids from
 * request parameters. The channel and its team must both exist and be available. Only then are the
 * attachment's metadata and data stream fetched from the MeetUpManager singleton. The stream goes
 * to the static content server, with a content disposition and MIME type derived from the stored
 * file name. Every failure path answers 404 with the same text, so a missing channel, team,
 * metadata or stream all look alike to the caller. invoke only casts the payload and delegates.
 */
package com.inet.meetup.server.handler;

import com.inet.http.utils.MimeTypes;
import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provide the file data for an attachment.
 *
 */
public class AttachmentDownloadService extends ServiceMethod<Void, Void> {

    /**
     * Get the download from the attachment id.
     *
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void serveAttachment( HttpServletRequest request, HttpServletResponse response,
                                 Void data ) throws IOException
    {
        GUID channelId = GUID.valueOf( request.getParameter( "channel" ) );
        GUID attachmentId = GUID.valueOf( request.getParameter( "attachment" ) );
        // Only the text "true", in any case, flips the disposition flag below. An absent parameter
        // makes equalsIgnoreCase return false, so it behaves like any other value.
        String download = request.getParameter( "download" );

        MeetUpChannel channel = MeetUpManager.getInstance().getChannel( channelId );
        // A channel that exists but is not available is treated exactly like a missing one.
        if( channel == null || !channel.isAvailable() )
        {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "File not found" );
            return null;
        }
        GUID teamId = channel.getTeamId();
        MeetUpTeam team = MeetUpManager.getInstance().getTeam( teamId );
        // The owning team is checked separately, so an attachment in an available channel of an
        // unavailable team is still refused.
        if( team == null || !team.isAvailable() )
        {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "File not found" );
            return null;
        }

        // The metadata supplies the file name used for the disposition and the MIME lookup; a null
        // here skips straight to the 404 at the end.
        MeetUpAttachment meta = MeetUpManager.getInstance().getAttachmentMetaData( channelId, attachmentId );
        if( meta != null )
        {
            // Try-with-resources closes the attachment stream after serving, even if serving
            // throws; a null resource is allowed here and simply not closed.
            try (InputStream in = MeetUpManager.getInstance().getAttachmentStream( channelId, attachmentId ))
            {
                if( in != null )
                {
                    ServletUtils.setContentDisposition( response, meta.getName(), !"true".equalsIgnoreCase( download ) );
                    AngularContentService.serveStaticContent( request, response, in, System.currentTimeMillis(),
                                                              MimeTypes.getMimeType( meta.getName() ), true );
                    return null;
                }
            }
        }
        // Reached when the metadata or the stream is missing.
        response.sendError( HttpServletResponse.SC_NOT_FOUND, "File not found" );
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.getattachment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data ) throws IOException
    {
        return serveAttachment( req, res, (Void)data );
    }

}
