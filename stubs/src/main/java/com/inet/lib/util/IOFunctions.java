/* Stand-in of the host platform: stream helpers. */
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOFunctions
{
    /**
     * Reads until the buffer is full or the stream ends.
     * @param in the stream
     * @param buf the buffer
     * @return the number of bytes read
     * @throws IOException on read errors
     */
    public static int readCompletely( InputStream in, byte[] buf ) throws IOException
    {
        return in.readNBytes( buf, 0, buf.length );
    }
}
