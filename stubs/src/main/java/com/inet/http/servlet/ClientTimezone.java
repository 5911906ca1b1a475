/* Stand-in of the host platform: the client time zone of the current thread. */
package com.inet.http.servlet;

import java.util.TimeZone;

/**
 * The time zone of the client the current thread works for.
 */
public class ClientTimezone
{
    private static final ThreadLocal<TimeZone> TIMEZONE = new ThreadLocal<>();

    /**
     * @return the time zone of the thread, the system's if none is set
     */
    public static TimeZone getTimeZone()
    {
        TimeZone timeZone = TIMEZONE.get();
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * @param timeZone the time zone of the thread, null for the default
     */
    public static void setTimeZone( TimeZone timeZone )
    {
        TIMEZONE.set( timeZone );
    }
}
