/*
 * Defines the MeetUp system permissions: a base "meetup" permission and a "meetup.admin"
 * permission whose parent is "meetup". Both are registered through SystemPermissionManager when
 * the class is initialized, and both belong to the "communication" category. The plugin's static
 * initializer calls registerPermissionsCategory, which loads this class and so runs both
 * permission registrations before the category is created.
 */
package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;

/**
 * Permissions of the MeetUp plug-in.
 */
@InternalApi
public class MeetUpPermissions
{
    /** Permission to use MeetUp */
    public final static Permission PERMISSION_MEETUP = SystemPermissionManager.add("meetup",
                                                                                  "communication",
                                                                                  null,
                                                                                  1000,
                                                                                  true,
                                                                                  MeetUpServerPlugin.class);

    /** Administration permission of MeetUp, a child of the "meetup" permission */
    public final static Permission PERMISSION_MEETUP_ADMIN = SystemPermissionManager.add("meetup.admin",
                                                                                        "communication",
                                                                                        "meetup",
                                                                                        1500,
                                                                                        true,
                                                                                        MeetUpServerPlugin.class);

    /**
     * Creates the "communication" category that both permissions above name.
     */
    public static void registerPermissionsCategory()
    {
        // The category is registered with this plugin's class as its owner, the same class passed
        // for each permission.
        Permission.createCategory("communication", 1500, MeetUpServerPlugin.class);
    }

}
