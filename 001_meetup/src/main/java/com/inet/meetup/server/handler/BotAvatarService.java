package com.inet.meetup.server.handler;

import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * get botavatar service. Supply the avatar of the bot.
 *
 */
public class BotAvatarService extends ServiceMethod<Void, Void> {

    /**
     * Serve the bot avatar.
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void serveBotAvatar( HttpServletRequest request, HttpServletResponse response, Void data )
            throws IOException
    {
        AngularContentService.serveStaticContent( request, response, this.getClass().getResource( "/com/inet/meetup/images/bot.png" ), "", true );
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.botavatar";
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
        return serveBotAvatar( req, res, (Void)data );
    }

}
