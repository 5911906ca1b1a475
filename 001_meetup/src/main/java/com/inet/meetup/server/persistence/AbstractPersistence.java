package com.inet.meetup.server.persistence;

import com.inet.error.ErrorCode;
import com.inet.lib.io.ChunkedInputStream;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.json.Bon;
import com.inet.lib.util.IOFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.persistence.PersistenceEntry;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shared base of the persistence classes. Each stored entry starts with the magic bytes, one
 * version byte and one key byte, followed by the payload xor-encoded from that key.
 */
class AbstractPersistence
{
    private static final Bon bon = new Bon();

    private final byte[] magic;

    private final int version;

    AbstractPersistence( @Nonnull String magic, int version )
    {
        // ISO-8859-1 maps each char to exactly one byte, so the prefix length equals the string
        // length.
        this.magic = magic.getBytes( StandardCharsets.ISO_8859_1 );
        this.version = version;
    }

    /**
     * Read the stream of an entry. The stream is decoded.<br>
     * See {@link #writeObject(PersistenceEntry, Object)} to understand the encoding format.
     *
     * @param entry to read
     * @return the stream or null if the data could not read. For example if the data does not exist or the magic code
     *         is wrong.
     */
    @Nullable
    FastByteArrayInputStream readStream( @Nonnull PersistenceEntry entry )
    {
        try
        {
            InputStream input = entry.getInputStream();
            if( input == null )
            {
                return null;
            }
            // The header holds the magic, the version byte and the key byte. The version is
            // skipped here; only the key is needed to decode.
            byte[] head = new byte[magic.length + 2];
            int headLength = IOFunctions.readCompletely( input, head );
            // A short or empty entry counts as unreadable and yields null rather than an
            // exception.
            if( headLength < head.length )
            {
                input.close();
                return null;
            }
            for( int i = 0, len = magic.length; i < len; i++ )
            {
                if( head[i] != magic[i] )
                {
                    input.close();
                    return null;
                }
            }
            byte startValue = head[magic.length + 1];
            // The decoded content is produced chunk by chunk, so large data is never held in
            // memory as a whole. The initial chunk is empty because the header has already been
            // consumed.
            return new ChunkedInputStream( new byte[0] )
            {
                private byte[] buffer = new byte[65536];

                private int count;

                // The decode state carries across chunk boundaries; resetting it per chunk would
                // corrupt every chunk after the first.
                private int previous = startValue;

                @Override
                protected byte[] nextChunk()
                {
                    try
                    {
                        count = input.read( buffer );
                    }
                    catch( IOException e )
                    {
                        ErrorCode.throwAny( e );
                    }
                    if( count < 0 )
                    {
                        return null;
                    }

                    previous = decode( 0, count, buffer, previous );
                    // The buffer is reused for every chunk, so only the first count bytes are
                    // valid. nextChunkCount reports that count.
                    return buffer;
                }

                @Override
                protected int nextChunkCount( byte[] b )
                {
                    return count;
                }

                @Override
                public void close()
                {
                    try
                    {
                        input.close();
                    }
                    catch( IOException e )
                    {
                        // Rethrows the IOException unchecked because close() here declares no
                        // checked exception.
                        ErrorCode.throwAny( e );
                    }
                }
            };
        }
        catch( Throwable e )
        {
            MeetUpServerPlugin.LOGGER.error( "Error reading file '" + entry + "'" );
            MeetUpServerPlugin.LOGGER.error( e );
            return null;
        }
    }

    /**
     * Read the object of an entry. The object is decoded.
     *
     * @param entry to read
     * @param type the possible types of the object, selected by the version byte of the data
     * @return the object or null if the data could not read. For example if the data does not exist or the magic code
     *         is wrong.
     */
    @Nullable
    <T> T readObject( @Nonnull PersistenceEntry entry, @Nonnull Type... type )
    {
        try
        {
            byte[] data = entry.getBytes();
            if( data == null )
            {
                return null;
            }
            int len = data.length;
            // The header requires the magic and the version byte at least.
            if( data == null || len < magic.length + 1 )
            {
                return null;
            }
            // check the identification
            int offset = magic.length;
            for( int i = 0; i < offset; i++ )
            {
                if( data[i] != magic[i] )
                {
                    return null;
                }
            }
            // The version byte selects the target type. For example, version 0 picks type[0]. A
            // negative byte or an index past the array yields null.
            byte dataVersion = data[offset++];
            if( dataVersion < 0 || dataVersion >= type.length )
            {
                return null;
            }

            Type returnType = type[dataVersion];
            if( returnType == null )
            {
                return null;
            }

            // skip the key byte, it is the start value of the decoding
            offset++;

            // decode and deserialize the data
            decode( offset, data.length, data, data[offset - 1] );
            // The payload is decoded in place in the array returned by the entry. Deserialization
            // then starts after the key byte.
            FastByteArrayInputStream in = new FastByteArrayInputStream( data, offset, data.length - offset );
            return (T)bon.fromBinary( in, returnType, new HashMap<>(), null );
        }
        catch( Throwable e )
        {
            MeetUpServerPlugin.LOGGER.error( "Error deserialize file '" + entry + "'" );
            MeetUpServerPlugin.LOGGER.error( e );
        }
        return null;
    }

    /**
     * Writes the object into an entry. The object is encoded with a simple xor encoding
     *
     * @param entry to write into
     * @param obj the object or an InputStream with the content to write
     */
    void writeObject( @Nonnull PersistenceEntry entry, @Nullable Object obj )
    {
        FastByteArrayOutputStream out = new FastByteArrayOutputStream();

        out.write( magic );
        out.write( version );

        // Only the low 8 bits of this value are written. encode also uses only the low 8 bits of
        // its seed, so the stored byte is enough for the reader to restore the same start value.
        int key = out.hashCode();
        out.write( key );

        // The prefix length. Everything before it stays plain so readers can check the magic and
        // read the version and key.
        int size = out.size();

        if( obj instanceof InputStream )
        {
            InputStream in = (InputStream)obj;
            // The prefix is emitted unencoded. The stream is encoded lazily while the entry
            // consumes it, so obj is read only at that time.
            entry.setInputStream( new ChunkedInputStream( out.toByteArray() )
            {
                private byte[] buffer = new byte[65536];

                // Same seed as the stored key byte; encode state continues across chunks to match
                // decode.
                private int previous = key;

                private int count;

                @Override
                protected byte[] nextChunk()
                {
                    try
                    {
                        count = in.read( buffer );
                        if( count < 0 )
                        {
                            return null;
                        }
                        previous = encode( 0, count, buffer, previous );
                        return buffer;
                    }
                    catch( IOException e )
                    {
                        ErrorCode.throwAny( e );
                        return null;
                    }
                }

                @Override
                protected int nextChunkCount( byte[] b )
                {
                    return count;
                }
            } );
        }
        else
        {
            bon.toBinary( obj, out );
            // encode the dataset, but not the prefix data
            byte[] databytes = out.toByteArray();
            encode( size, databytes.length, databytes, key );

            entry.setBytes( databytes );
        }
    }

    // xor every byte with the previous plain byte
    private static int encode( int off, int end, @Nonnull byte[] bytes, int previous )
    {
        for( int i = off; i < end; i++ )
        {
            byte plain = bytes[i];
            bytes[i] = (byte)( plain ^ previous );
            previous = plain;
        }
        return previous;
    }

    // reverse of encode: xor every byte with the previous decoded byte
    private static int decode( int off, int end, @Nonnull byte[] bytes, int previous )
    {
        for( int i = off; i < end; i++ )
        {
            previous ^= bytes[i];
            bytes[i] = (byte)previous;
        }
        return previous;
    }
}
