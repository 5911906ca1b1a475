package com.inet.meetup.server.handler;

import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serve the image for the extension of the supplied file name, returns a default image if no image exists for it.
 *
 */
public class MimeTypeImageService extends ServiceMethod<Void, Void> {

    /**
     * Serve the image for a file type.
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return null
     * @throws IOException if serving the file fails
     */
    public Void serveMimeTypeImage( HttpServletRequest request, HttpServletResponse response,
            Void data ) throws IOException
    {

        int size = Integer.parseInt( request.getParameter( "size" ) );//size is size of thumbnail image
        String fileName = request.getParameter( "name" );

        URL resource = null;
        if( !StringFunctions.isEmpty( fileName ) )
        {
            int extStart = fileName.lastIndexOf( '.' );
            if( extStart > 0 )
            {
                String extension = fileName.substring( extStart + 1 ).toLowerCase();
                resource = this.getClass().getResource( "/com/inet/meetup/images/mimetypes/" + extension + "_" + size + ".png" );
                if( resource == null )
                {
                    resource = this.getClass().getResource( "/com/inet/meetup/images/mimetypes/" + extension + "_32" + ".png" );
                }
            }
        }
        if( resource == null )
        {
            //default file png 
            resource = this.getClass().getResource( "/com/inet/meetup/images/mimetypes/file_" + size + ".png" );
        }
        if( resource == null )
        {
            //default file png 
            resource = this.getClass().getResource( "/com/inet/meetup/images/mimetypes/file_32.png" );
        }

        AngularContentService.serveStaticContent( request, response, resource, "", true );
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.getmimetypeimage";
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
        return serveMimeTypeImage( req, res, (Void)data );
    }

}
