/* Stand-in of the host platform: MIME types by file extension, from the JDK's table. */
package com.inet.http.utils;

import java.net.URLConnection;

/**
 * MIME types.
 */
public class MimeTypes
{
    /**
     * Returns the MIME type of a file name, by its extension.
     * @param fileName the name
     * @return the MIME type, or null if unknown
     */
    public static String getMimeType( String fileName )
    {
        return fileName == null ? null : URLConnection.getFileNameMap().getContentTypeFor( fileName );
    }
}
