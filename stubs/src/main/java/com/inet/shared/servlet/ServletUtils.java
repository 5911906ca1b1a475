/* Stand-in of the host platform: servlet helpers. */
package com.inet.shared.servlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Servlet helpers.
 */
public class ServletUtils
{
    /**
     * Sets the Content-Disposition header.
     * @param resp the response
     * @param fileName the file name
     * @param inline true to show it inline, false to download it
     */
    public static void setContentDisposition( HttpServletResponse resp, String fileName, boolean inline )
    {
        String encoded = URLEncoder.encode( fileName, StandardCharsets.UTF_8 ).replace( "+", "%20" );
        resp.setHeader( "Content-Disposition", ( inline ? "inline" : "attachment" ) + "; filename=\"" + fileName.replaceAll( "[\"\\\\\\r\\n]", "_" ) + "\"; filename*=UTF-8''" + encoded );
    }
}
