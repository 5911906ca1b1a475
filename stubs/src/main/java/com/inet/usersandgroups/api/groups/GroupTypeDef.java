/* Stand-in of the host platform: describes a group type. */
package com.inet.usersandgroups.api.groups;

import java.net.URL;

/**
 * The definition of a group type.
 */
public interface GroupTypeDef
{
    /**
     * @return the type
     */
    GroupType getGroupType();

    /**
     * @return whether an empty child group takes over its parent's members
     */
    boolean inheritsMembershipsFromParent();

    /**
     * @param size the size in pixels
     * @return the icon
     */
    URL getIconURL( int size );
}
