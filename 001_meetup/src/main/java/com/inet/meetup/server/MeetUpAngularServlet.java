/*
 * Serves the MeetUp Angular client under /meetup. Each GET renders the meetup.html template with
 * module metadata that names the plugin, enables progressive web app support and its install
 * prompt, and adds meetup.js as a script.
 */
package com.inet.meetup.server;

import com.inet.meetup.MeetUpServerPlugin;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The {@link AngularApplicationServlet} for the MeetUp module
 */
public class MeetUpAngularServlet extends AngularApplicationServlet
{
    /**
     * Creates a new instance
     */
    public MeetUpAngularServlet()
    {
        // Same path that MeetUpModule.getPath returns.
        super( "/meetup" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest req,
                           HttpServletResponse resp,
                           String path,
                           HashMap<String, String> pathParameter ) throws IOException
    {
        // The metadata is rebuilt on every request, whatever the requested sub-path or parameters.
        ModuleMetaData data = new ModuleMetaData( getPath(), getClass().getResource( "/com/inet/meetup/client/meetup.html" ) );
        data.setName( MeetUpServerPlugin.MSG_PLUGIN.getMsg( "plugin.id" ) );
        data.setPWAEnabled( true );
        data.setShowPwaPrompt( true );
        data.addJsPath( "meetup.js" );
        AngularContentService.serveTemplate( req, resp, null, data );
    }
}
