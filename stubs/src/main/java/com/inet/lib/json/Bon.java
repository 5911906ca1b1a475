/* Stand-in of the host platform: the binary object format, here the same JSON as UTF-8 bytes. */
package com.inet.lib.json;

import com.inet.error.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serializes objects to bytes and back.
 */
public class Bon
{
    /**
     * Reads an object.
     * @param in the bytes
     * @param type the type to read
     * @param refs references already read (not used by this format)
     * @param context not used by this format
     * @return the object
     */
    public Object fromBinary( InputStream in, Type type, Map<?, ?> refs, Object context )
    {
        return Json.GSON.fromJson( new InputStreamReader( in, StandardCharsets.UTF_8 ), type );
    }

    /**
     * Writes an object.
     * @param obj the object
     * @param out where the bytes go
     */
    public void toBinary( Object obj, OutputStream out )
    {
        try
        {
            Writer writer = new OutputStreamWriter( out, StandardCharsets.UTF_8 );
            Json.GSON.toJson( obj, writer );
            writer.flush();
        }
        catch( IOException e )
        {
            ErrorCode.throwAny( e );
        }
    }
}
