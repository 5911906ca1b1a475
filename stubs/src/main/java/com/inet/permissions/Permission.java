/* Stand-in of the host platform: a system permission, a value identified by its key. */
package com.inet.permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A permission, equal by key.
 */
public final class Permission
{
    private static final Map<String, Permission> PERMISSIONS = new ConcurrentHashMap<>();

    private static final Set<String> CATEGORIES = ConcurrentHashMap.newKeySet();

    private final String key;

    private Permission( String key )
    {
        this.key = key;
    }

    /**
     * Registers a category of permissions.
     * @param key the key of the category
     * @param order the sort order
     * @param resourceClass the class whose bundles name the category
     */
    public static void createCategory( String key, int order, Class<?> resourceClass )
    {
        CATEGORIES.add( key );
    }

    /**
     * @param key the key
     * @return the permission of that key
     */
    public static Permission of( String key )
    {
        return PERMISSIONS.computeIfAbsent( key, Permission::new );
    }

    /**
     * @return every permission known so far
     */
    public static List<Permission> getAll()
    {
        return new ArrayList<>( PERMISSIONS.values() );
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof Permission && ( (Permission)obj ).key.equals( key );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
