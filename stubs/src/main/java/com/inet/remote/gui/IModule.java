/* Stand-in of the host platform: an application module of the web GUI. */
package com.inet.remote.gui;

import com.inet.permissions.Permission;

/**
 * A module of the web GUI.
 */
public interface IModule
{
    /**
     * @return the name
     */
    String getName();

    /**
     * @return the path of the module
     */
    String getPath();

    /**
     * @return the description
     */
    String getDescription();

    /**
     * @return the permission a user needs for the module
     */
    Permission getRequiredPermission();

    /**
     * @return the color, e.g. "#000000"
     */
    String getColor();
}
