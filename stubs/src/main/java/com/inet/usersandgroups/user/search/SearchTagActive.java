/* Stand-in of the host platform: the search tag of the active flag of users. */
package com.inet.usersandgroups.user.search;

/**
 * The "active" tag.
 */
public class SearchTagActive
{
    /**
     * @param active the flag
     * @return its value in the tag
     */
    public static String valueAsString( boolean active )
    {
        return String.valueOf( active );
    }
}
