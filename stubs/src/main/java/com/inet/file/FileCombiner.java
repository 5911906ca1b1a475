/* Stand-in of the host platform: files combined into one served file. */
package com.inet.file;

import com.google.gson.Gson;
import com.inet.classloader.I18nMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Combines resources into one file.
 */
public class FileCombiner
{
    /**
     * The parts of one combined file: class path resources and message bundles, in the order added.
     */
    public static class CombinedFile
    {
        private final String contentType;

        private final List<Object> parts = new ArrayList<>();

        /**
         * Creates an empty combined file.
         * @param contentType the content type it is served with
         */
        public CombinedFile( String contentType )
        {
            this.contentType = contentType;
        }

        /**
         * Adds a resource, resolved like {@code base.getResource( resourcePath )}.
         * @param base the class the path is relative to
         * @param resourcePath the path
         */
        public void add( Class<?> base, String resourcePath )
        {
            URL url = base.getResource( resourcePath );
            if( url == null )
            {
                throw new IllegalArgumentException( "Resource not found: " + resourcePath + " beside " + base.getName() );
            }
            parts.add( url );
        }

        /**
         * Adds the texts of a bundle, as a script object of its keys.
         * @param msgs the bundle
         */
        public void addMessages( I18nMessages msgs )
        {
            parts.add( msgs );
        }

        /**
         * @return the content type
         */
        public String getContentType()
        {
            return contentType;
        }

        /**
         * Returns the combined content; the bundles in the thread's client locale.
         * @return the bytes
         */
        public byte[] getContent()
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( Object part : parts )
            {
                if( part instanceof URL )
                {
                    try( InputStream in = ( (URL)part ).openStream() )
                    {
                        in.transferTo( out );
                    }
                    catch( IOException e )
                    {
                        throw new UncheckedIOException( e );
                    }
                }
                else
                {
                    String json = new Gson().toJson( ( (I18nMessages)part ).getAll() );
                    out.writeBytes( ( "\nwindow.MSG = Object.assign( window.MSG || {}, " + json + " );" ).getBytes( StandardCharsets.UTF_8 ) );
                }
                out.write( '\n' );
            }
            return out.toByteArray();
        }
    }
}
