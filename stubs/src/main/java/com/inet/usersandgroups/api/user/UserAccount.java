/* Stand-in of the host platform: a user account of the users file. */
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;
import com.inet.usersandgroups.UserDirectory;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * A user account.
 */
public class UserAccount
{
    private final UserDirectory.User user;

    /**
     * @param user the user of the users file
     */
    public UserAccount( UserDirectory.User user )
    {
        this.user = user;
    }

    /**
     * @return the id
     */
    public GUID getID()
    {
        return GUID.valueOf( user.id );
    }

    /**
     * @return the display name
     */
    public String getDisplayName()
    {
        return user.displayName;
    }

    /**
     * @return whether the account is active
     */
    public boolean isActive()
    {
        return user.active;
    }

    /**
     * @param field a field key, e.g. {@link UsersAndGroups#FIELD_FIRSTNAME}
     * @return its value, or null
     */
    public String getValue( String field )
    {
        return UsersAndGroups.FIELD_FIRSTNAME.equals( field ) ? user.firstName : null;
    }
}
