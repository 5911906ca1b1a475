/* Stand-in of the host platform: a byte array output stream whose writes declare no exception. */
package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream
{
    @Override
    public void write( byte[] b )
    {
        write( b, 0, b.length );
    }
}
