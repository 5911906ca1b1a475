/* Stand-in of the host platform: a group of the users file. */
package com.inet.usersandgroups.api.groups;

import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.UserDirectory;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * A group.
 */
public class UserGroupInfo
{
    private final UserDirectory.Group group;

    UserGroupInfo( UserDirectory.Group group )
    {
        this.group = group;
    }

    /**
     * @return the id
     */
    public GUID getID()
    {
        return GUID.valueOf( group.id );
    }

    /**
     * @return the name
     */
    public String getDisplayName()
    {
        return group.name;
    }

    /**
     * @return a new set of the ids of the direct member users
     */
    public Set<GUID> getMemberIDs()
    {
        return group.members.stream().map( GUID::valueOf ).collect( Collectors.toSet() );
    }

    /**
     * @return whether it has members
     */
    public boolean hasMembers()
    {
        return !group.members.isEmpty();
    }

    /**
     * @param userId a user
     * @return whether the user is a direct member
     */
    public boolean hasMember( GUID userId )
    {
        return group.members.contains( userId.toString() );
    }

    /**
     * @return the permissions of the group
     */
    public Set<Permission> getPermissions()
    {
        return UserDirectory.get().permissionsOf( group ).stream().map( Permission::of ).collect( Collectors.toSet() );
    }

    /**
     * @return the id of the parent group, or null
     */
    public GUID getParentID()
    {
        return group.parent == null ? null : GUID.valueOf( group.parent );
    }

    /**
     * @return the type
     */
    public GroupType getType()
    {
        return new GroupType( group.type );
    }
}
