/* Stand-in of the host platform: JSON through Gson, by fields, with GUID as its string. */
package com.inet.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.inet.id.GUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes JSON.
 */
public class Json
{
    /** The Gson of the host: fields by name, transient fields skipped, GUID as its string (also as a map key). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter( GUID.class, new TypeAdapter<GUID>()
    {
        @Override
        public void write( JsonWriter out, GUID value ) throws IOException
        {
            out.value( value.toString() );
        }

        @Override
        public GUID read( JsonReader in ) throws IOException
        {
            String s = in.nextString();
            return s.isEmpty() ? null : GUID.valueOf( s );
        }
    }.nullSafe() ).create();

    /**
     * Reads JSON.
     * @param in UTF-8 JSON
     * @param type the type to read
     * @param <T> the type
     * @return the object
     * @throws IOException on read errors
     */
    public <T> T fromJson( InputStream in, Class<T> type ) throws IOException
    {
        return GSON.fromJson( new InputStreamReader( in, StandardCharsets.UTF_8 ), type );
    }

    /**
     * @param o the object
     * @return its JSON
     */
    public String toJson( Object o )
    {
        return GSON.toJson( o );
    }
}
