/* Stand-in of the host platform: writes pages and static content of the web GUI. */
package com.inet.remote.gui.angular;

import com.inet.http.utils.MimeTypes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jsoup.nodes.Entities;

/**
 * Serves templates and static content.
 */
public class AngularContentService
{
    /**
     * Serves the page of a module: its template with the module name for ${title} and a script tag per script for
     * ${scripts}.
     * @param req the request
     * @param resp the response
     * @param context not used
     * @param data the module page
     * @throws IOException on errors
     */
    public static void serveTemplate( HttpServletRequest req, HttpServletResponse resp, Object context, ModuleMetaData data ) throws IOException
    {
        String template;
        try( InputStream in = data.getTemplateUrl().openStream() )
        {
            template = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        StringBuilder scripts = new StringBuilder();
        for( String js : data.getJsPaths() )
        {
            scripts.append( "<script src=\"/remotegui/" ).append( Entities.escape( js ) ).append( "\"></script>" );
        }
        String name = Entities.escape( String.valueOf( data.getName() ) );
        resp.setContentType( "text/html; charset=utf-8" );
        resp.getOutputStream().write( template.replace( "${title}", name ).replace( "${scripts}", scripts ).getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Serves content from a stream.
     * @param req the request
     * @param resp the response
     * @param in the content
     * @param lastModified the time of the last change
     * @param mimeType the MIME type
     * @param cache whether clients may cache it
     * @throws IOException on errors
     */
    public static void serveStaticContent( HttpServletRequest req, HttpServletResponse resp, InputStream in, long lastModified, String mimeType, boolean cache ) throws IOException
    {
        resp.setContentType( mimeType != null ? mimeType : "application/octet-stream" );
        resp.setDateHeader( "Last-Modified", lastModified );
        resp.setHeader( "Cache-Control", cache ? "private, max-age=3600" : "no-cache" );
        in.transferTo( resp.getOutputStream() );
    }

    /**
     * Serves a resource; 404 if it is null.
     * @param req the request
     * @param resp the response
     * @param resource the resource
     * @param path the path it is served under
     * @param cache whether clients may cache it
     * @throws IOException on errors
     */
    public static void serveStaticContent( HttpServletRequest req, HttpServletResponse resp, URL resource, String path, boolean cache ) throws IOException
    {
        if( resource == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        URLConnection connection = resource.openConnection();
        try( InputStream in = connection.getInputStream() )
        {
            serveStaticContent( req, resp, in, connection.getLastModified(), MimeTypes.getMimeType( resource.getPath() ), cache );
        }
    }
}
