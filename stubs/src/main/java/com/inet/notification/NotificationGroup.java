/* Stand-in of the host platform: a group of notifications the user can turn on and off. */
package com.inet.notification;

import com.inet.config.structure.model.LocalizedKey;

import java.net.URL;

/**
 * A group of notifications.
 */
public interface NotificationGroup
{
    /**
     * @return the key of the group, matched against the grouping key of notifications
     */
    String getExtensionName();

    /**
     * @return the parent group, or null
     */
    LocalizedKey getParentGroup();

    /**
     * @return the display name
     */
    String getDisplayName();

    /**
     * @return the icon
     */
    URL getIconURL();

    /**
     * @return whether web notifications of this group are on by default
     */
    boolean isDefaultActiveForWebnotifications();
}
