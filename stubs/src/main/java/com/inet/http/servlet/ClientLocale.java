/* Stand-in of the host platform: the client locale of the current thread. */
package com.inet.http.servlet;

import java.util.Locale;

/**
 * The locale of the client the current thread works for.
 */
public class ClientLocale
{
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale of the thread, English if none is set
     */
    public static Locale getThreadLocale()
    {
        Locale locale = LOCALE.get();
        return locale != null ? locale : Locale.ENGLISH;
    }

    /**
     * @param locale the locale of the thread, null for the default
     */
    public static void setThreadLocale( Locale locale )
    {
        LOCALE.set( locale );
    }
}
