package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.meetup.api.model.ClientTreeState;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.Closeable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class allows to generate a new scope for the current thread from the parameters of the {@link ClientTreeState}
 *
 */
@InternalApi
public class ClientTreeStateScope implements Closeable
{

    private Locale previousLocale;
    private TimeZone previousTimeZone;
    private UserAccountScope userAccountScope;


    /**
     * Get a new UserAccountScope from the parameters of the given {@link ClientTreeState}
     *
     * @param state the {@link ClientTreeState}
     */
    public ClientTreeStateScope( ClientTreeState state )
    {
        // The current thread's locale and time zone are saved before being replaced so that
        // close() can restore them.
        previousLocale = ClientLocale.getThreadLocale();
        previousTimeZone = ClientTimezone.getTimeZone();
        // From here the thread runs as the tree state's user until close().
        userAccountScope = UserAccountScope.create( state.getUserId() ); //we get the new context
        //we set the new variables depending on the new context
        ClientLocale.setThreadLocale( state.getLocale() );
        ClientTimezone.setTimeZone( state.getTimeZone() );
    }

    /**
     * Must be called on the thread that created the scope, ideally via try-with-resources, or that
     * thread keeps the client's user, locale and time zone.
     */
    @Override
    public void close()
    {
        //we restore the last context
        userAccountScope.close();
        ClientLocale.setThreadLocale( previousLocale );
        ClientTimezone.setTimeZone( previousTimeZone );
    }
}
