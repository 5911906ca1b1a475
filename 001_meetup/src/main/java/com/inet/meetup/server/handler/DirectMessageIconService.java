/*
 * Serves a PNG avatar for a direct-message channel. When the current user is a member, it uses the
 * circle avatar of the first other member that has one. Otherwise it uses a generated "?" avatar:
 * when the channel is missing or not a direct message, the user is not a member, or no other
 * member yields an image. The size parameter defaults to 20 and falls back silently when it cannot
 * be parsed. Real avatars are rendered at twice and the fallback at four times that size.
 */
package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serve the icon of a direct message channel.
 *
 */
public class DirectMessageIconService extends ServiceMethod<Void, Void> {

    /**
     * Serve the icon of a direct message channel.
     *
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void serveDirectMessageIcon( HttpServletRequest request, HttpServletResponse response, Void data )
            throws IOException
    {
        GUID channelId = GUID.valueOf( request.getParameter( "channel" ) );

        String sizeStr = request.getParameter( "size" );
        // For example size "32" renders a 64-pixel avatar; "abc" or an empty value keeps 20,
        // giving 40 pixels.
        int size = 20;
        if( !StringFunctions.isEmpty( sizeStr ) )
        {
            try
            {
                size = Integer.parseInt( sizeStr );
            }
            catch( NumberFormatException e )
            {
                //ignore here, use default.
            }
        }

        // This id serves two purposes: checking membership and skipping the viewer's own avatar.
        GUID myId = UserManager.getInstance().getCurrentUserAccountID();
        MeetUpChannel channel = MeetUpManager.getInstance().getChannel( channelId );
        // Only channels belonging to the direct-message team get a member avatar; any other
        // channel gets the fallback.
        if( channel != null && MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( channel.getTeamId() ) )
        {
            HashSet<GUID> memberIds = channel.getMemberUserIds();
            // A non-member gets the fallback, so this service never shows the avatars of a
            // conversation the caller is not part of.
            if( memberIds != null && memberIds.contains( myId ) )
            {
                // HashSet iteration order is unspecified, so with several other members the avatar
                // chosen is not fixed.
                for( GUID id : memberIds )
                {
                    if( id.equals( myId ) )
                    {
                        continue;
                    }
                    byte[] bytes = UserAvatar.getCircleAvatar( id, size * 2 );
                    // A member without an avatar image is skipped and the next member is tried.
                    if( bytes != null )
                    {
                        // Try-with-resources closes the stream once it has been served; returning
                        // immediately prevents the fallback from also being written.
                        try (FastByteArrayInputStream stream = new FastByteArrayInputStream( bytes ))
                        {
                            AngularContentService.serveStaticContent( request, response, stream,
                                                                      System.currentTimeMillis(), "image/png",
                                                                      true );
                            return null;
                        }
                    }
                }
            }
        }
        // The fallback uses four times the requested size, so the default 20 gives 80 pixels.
        byte[] bytes = UserAvatar.getGeneratedCircleAvatar( "?", size * 4 );
        // If no fallback image can be generated, nothing is written and the method still returns
        // null.
        if( bytes != null )
        {
            try (FastByteArrayInputStream stream = new FastByteArrayInputStream( bytes ))
            {
                AngularContentService.serveStaticContent( request, response, stream, System.currentTimeMillis(),
                                                          "image/png", true );
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.dmicon";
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
        return serveDirectMessageIcon( req, res, (Void)data );
    }

}
