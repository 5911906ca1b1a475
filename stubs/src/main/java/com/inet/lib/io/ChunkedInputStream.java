/* Stand-in of the host platform: an input stream that reads its bytes chunk by chunk from a subclass. */
package com.inet.lib.io;

/**
 * Serves the first chunk, then each chunk that {@link #nextChunk()} returns until it returns null.
 */
public abstract class ChunkedInputStream extends FastByteArrayInputStream
{
    /**
     * @param firstChunk the bytes served first
     */
    protected ChunkedInputStream( byte[] firstChunk )
    {
        super( firstChunk );
    }

    /**
     * @return the next chunk, or null at the end; the array may be reused
     */
    protected abstract byte[] nextChunk();

    /**
     * @param chunk the chunk just returned by {@link #nextChunk()}
     * @return the number of valid bytes at its start
     */
    protected int nextChunkCount( byte[] chunk )
    {
        return chunk.length;
    }

    @Override
    protected boolean fill()
    {
        byte[] chunk = nextChunk();
        if( chunk == null )
        {
            return false;
        }
        buf = chunk;
        pos = 0;
        count = nextChunkCount( chunk );
        return true;
    }
}
