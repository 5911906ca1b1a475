/* Stand-in of the host platform: message bundles read through ResourceBundle in the thread's client locale. */
package com.inet.classloader;

import com.inet.http.servlet.ClientLocale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * A message bundle: a ResourceBundle of the given base name, loaded through the class loader of the given class.
 */
public class I18nMessages
{
    private final String bundleName;

    private final Class<?> loaderClass;

    /**
     * Creates a message bundle.
     * @param bundleName the base name of the bundle
     * @param loaderClass the class whose loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> loaderClass )
    {
        this.bundleName = bundleName;
        this.loaderClass = loaderClass;
    }

    /**
     * Returns the text of a key in the thread's client locale, formatted with the arguments.
     * @param key the key
     * @param args the arguments, in MessageFormat style
     * @return the text, or the key if the bundle has none
     */
    public String getMsg( String key, Object... args )
    {
        Locale locale = locale();
        try
        {
            return new MessageFormat( bundle( locale ).getString( key ), locale ).format( args );
        }
        catch( MissingResourceException e )
        {
            return key;
        }
    }

    /**
     * Returns every key of the bundle with its unformatted text, as the client scripts receive them.
     * @return the texts by key, sorted; empty if the bundle does not exist
     */
    public Map<String, String> getAll()
    {
        Map<String, String> all = new TreeMap<>();
        try
        {
            ResourceBundle bundle = bundle( locale() );
            for( String key : bundle.keySet() )
            {
                all.put( key, bundle.getString( key ) );
            }
        }
        catch( MissingResourceException e )
        {
            // no bundle: no texts
        }
        return all;
    }

    private ResourceBundle bundle( Locale locale )
    {
        return ResourceBundle.getBundle( bundleName, locale, loaderClass.getClassLoader(), ResourceBundle.Control.getNoFallbackControl( ResourceBundle.Control.FORMAT_PROPERTIES ) );
    }

    private static Locale locale()
    {
        Locale locale = ClientLocale.getThreadLocale();
        return locale != null ? locale : Locale.ENGLISH;
    }
}
