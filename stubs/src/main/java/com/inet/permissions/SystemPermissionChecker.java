/* Stand-in of the host platform: checks the permissions of users, from the users file. */
package com.inet.permissions;

import com.inet.id.GUID;
import com.inet.usersandgroups.UserDirectory;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Set;

/**
 * A user holds a permission if it or one of its groups holds it; with system permissions off, everyone holds all.
 */
public class SystemPermissionChecker
{
    /**
     * @param p a permission
     * @return whether the current user holds it
     */
    public static boolean checkAccess( Permission p )
    {
        return hasAnyPermission( UserManager.getInstance().getCurrentUserAccountID(), p );
    }

    /**
     * @param userId a user
     * @param p permissions
     * @return whether the user holds at least one of them
     */
    public static boolean hasAnyPermission( GUID userId, Permission... p )
    {
        UserDirectory.User user = userId == null ? null : UserDirectory.get().user( userId );
        if( user == null )
        {
            return false;
        }
        if( !isSystemPermissionsEnabled() )
        {
            return true;
        }
        Set<UserGroupInfo> groups = UserGroupManager.getInstance().getGroupsForUser( userId );
        for( Permission permission : p )
        {
            if( user.permissions.contains( permission.getKey() ) )
            {
                return true;
            }
            for( UserGroupInfo group : groups )
            {
                if( group.getPermissions().contains( permission ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param user a user, may be null
     * @param p permissions
     * @return whether the user holds at least one of them
     */
    public static boolean hasAnyPermission( UserAccount user, Permission... p )
    {
        return user != null && hasAnyPermission( user.getID(), p );
    }

    /**
     * @return whether permissions are checked; if not, everyone holds all
     */
    public static boolean isSystemPermissionsEnabled()
    {
        return UserDirectory.get().systemPermissionsEnabled;
    }
}
