/* Stand-in of the host platform: runs the current thread as a user until closed. */
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

/**
 * The thread runs as a user until {@link #close()}, which restores the previous user.
 */
public class UserAccountScope implements AutoCloseable
{
    private final GUID previous;

    private UserAccountScope( GUID previous )
    {
        this.previous = previous;
    }

    /**
     * @param userId the user the thread runs as
     * @return the scope
     */
    public static UserAccountScope create( GUID userId )
    {
        UserAccountScope scope = new UserAccountScope( UserManager.CURRENT_USER.get() );
        UserManager.CURRENT_USER.set( userId );
        return scope;
    }

    @Override
    public void close()
    {
        UserManager.CURRENT_USER.set( previous );
    }
}
