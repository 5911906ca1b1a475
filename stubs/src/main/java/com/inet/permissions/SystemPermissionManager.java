/* Stand-in of the host platform: defines system permissions. */
package com.inet.permissions;

/**
 * Defines system permissions.
 */
public class SystemPermissionManager
{
    /**
     * Defines a permission; its category need not exist yet.
     * @param key the key
     * @param categoryKey the category
     * @param parentKey the parent permission, or null
     * @param order the sort order
     * @param flag whether it is shown in the configuration
     * @param resourceClass the class whose bundles name the permission
     * @return the permission
     */
    public static Permission add( String key, String categoryKey, String parentKey, int order, boolean flag, Class<?> resourceClass )
    {
        return Permission.of( key );
    }
}
