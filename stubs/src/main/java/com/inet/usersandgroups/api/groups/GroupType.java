/* Stand-in of the host platform: the type of a group, a value equal by name. */
package com.inet.usersandgroups.api.groups;

/**
 * A group type.
 */
public final class GroupType
{
    private final String name;

    /**
     * @param name the name of the type
     */
    public GroupType( String name )
    {
        this.name = name;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GroupType && ( (GroupType)obj ).name.equals( name );
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
