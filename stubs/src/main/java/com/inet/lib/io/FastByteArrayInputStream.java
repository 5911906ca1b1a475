/* Stand-in of the host platform: an unsynchronized input stream over a byte array. */
package com.inet.lib.io;

import java.io.InputStream;

/**
 * Reads a byte array.
 */
public class FastByteArrayInputStream extends InputStream
{
    /** the current bytes */
    protected byte[] buf;

    /** the next position to read in buf */
    protected int pos;

    /** the end of the valid bytes in buf */
    protected int count;

    /**
     * @param data the bytes to read
     */
    public FastByteArrayInputStream( byte[] data )
    {
        this( data, 0, data.length );
    }

    /**
     * @param data the bytes
     * @param offset the first byte to read
     * @param length the number of bytes to read
     */
    public FastByteArrayInputStream( byte[] data, int offset, int length )
    {
        this.buf = data;
        this.pos = offset;
        this.count = offset + length;
    }

    /**
     * Called when buf is read to its end; a subclass may load more bytes into buf, pos and count.
     * @return true if there are more bytes
     */
    protected boolean fill()
    {
        return false;
    }

    /**
     * Fills buf until it has a byte to read or the subclass has no more.
     * @return true if there is a byte to read
     */
    private boolean hasMore()
    {
        while( pos >= count )
        {
            if( !fill() )
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int read()
    {
        return hasMore() ? buf[pos++] & 0xff : -1;
    }

    @Override
    public int read( byte[] b, int off, int len )
    {
        if( len == 0 )
        {
            return 0;
        }
        if( !hasMore() )
        {
            return -1;
        }
        int n = Math.min( len, count - pos );
        System.arraycopy( buf, pos, b, off, n );
        pos += n;
        return n;
    }

    @Override
    public int available()
    {
        return count - pos;
    }
}
