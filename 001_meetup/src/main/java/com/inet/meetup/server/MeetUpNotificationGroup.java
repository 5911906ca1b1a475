/*
 * Registers MeetUp as a notification group without a parent group. It has a localized display name
 * and the 32 pixel MeetUp icon, and it is active for web notifications by default.
 */
package com.inet.meetup.server;

import com.inet.config.structure.model.LocalizedKey;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.notification.NotificationGroup;

import java.net.URL;

/**
 * The {@link NotificationGroup} used in the MeetUp Plugin
 */
public class MeetUpNotificationGroup implements NotificationGroup
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "meetup";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalizedKey getParentGroup()
    {
        // Null is returned as the parent group.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        return MeetUpServerPlugin.MSG_CLIENT.getMsg( "meetup.notificationgroup" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getIconURL()
    {
        return getClass().getResource( "/com/inet/meetup/images/meetup_32.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefaultActiveForWebnotifications()
    {
        return true;
    }
}
