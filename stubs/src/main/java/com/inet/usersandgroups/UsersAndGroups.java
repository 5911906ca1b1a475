/* Stand-in of the host platform: ids and field keys of users and groups. */
package com.inet.usersandgroups;

import com.inet.id.GUID;

/**
 * Constants of users and groups.
 */
public class UsersAndGroups
{
    /** The built-in group of every active user */
    public static final GUID GROUPID_ALLUSERS = GUID.valueOf( "allusers00000000000000000" );

    /** The built-in group of the administrators, which holds every permission */
    public static final GUID GROUPID_ADMIN = GUID.valueOf( "administrators00000000000" );

    /** The field of the first name of a user account */
    public static final String FIELD_FIRSTNAME = "firstname";
}
