package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.meetup.api.model.ClientInChannelState;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.Closeable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class allows to generate a new scope for the current thread from the parameters of the {@link ClientInChannelState}
 *
 */
@InternalApi
public class ClientInChannelStateScope implements Closeable
{

    private Locale previousLocale;
    private TimeZone previousTimeZone;
    private UserAccountScope userAccountScope;


    /**
     * Get a new UserAccountScope from the parameters of the given {@link ClientInChannelState}
     *
     * @param state the {@link ClientInChannelState}
     */
    public ClientInChannelStateScope(ClientInChannelState state)
    {
        // The current thread's locale and time zone are saved before being replaced so that
        // close() can restore them.
        previousLocale = ClientLocale.getThreadLocale();
        previousTimeZone = ClientTimezone.getTimeZone();
        // From here the thread runs as the state's user until close().
        userAccountScope = UserAccountScope.create(state.getUserId()); //we get the new context
        //we set the new variables depending on the new context
        ClientLocale.setThreadLocale(state.getLocale());
        ClientTimezone.setTimeZone(state.getTimeZone());
    }

    /**
     * Must be called on the same thread that created the scope, for example via
     * try-with-resources, or the thread keeps the client's user, locale and time zone.
     */
    @Override
    public void close()
    {
        //we restore the last context
        userAccountScope.close();
        ClientLocale.setThreadLocale(previousLocale);
        ClientTimezone.setTimeZone(previousTimeZone);
    }
}
