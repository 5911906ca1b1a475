/*
 * Supplies a MeetUp chat section for the ticket page, registered by MeetUpInTicketsServerPlugin as
 * a TicketPageExtension. Its name and description come from the plugin's message bundle, and its
 * markup comes from an HTML template on the classpath. It is hidden by default, allowed on every
 * ticket, and offered only to users holding the MeetUp permission.
 */
package com.inet.meetup.integration.ticketlist.ticketpageextension;

import com.inet.helpdesk.core.ticketmanager.ui.model.TicketPageExtension;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.integration.ticketlist.MeetUpInTicketsServerPlugin;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserAccount;

import java.net.URL;

/**
 * Extension for the ticket page to show the MeetUp chat
 *
 */
public class MeetupChatExtension implements TicketPageExtension
{

    /**
     * Name of the extension (used for extension filters in requests for example)
     */
    public static final String EXTENSION_KEY = "meetupchat";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return EXTENSION_KEY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDispayName()
    {
        return MeetUpInTicketsServerPlugin.MSG.getMsg("meetup.integration.ticketlist.meetupchat.displayname");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return MeetUpInTicketsServerPlugin.MSG.getMsg("meetup.integration.ticketlist.meetupchat.description");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getTemplateURL()
    {
        // Uses an absolute classpath path, and Class.getResource returns null if the template is
        // not found.
        return getClass().getResource("/com/inet/meetup/integration/ticketlist/ticketpageextension/meetupchatextension.html");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefaultVisible()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisibleForTicket(int ticketID)
    {
        // Returns true for any ticket ID, so only the user check in isAvailable limits where the
        // chat appears.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(UserAccount user)
    {
        return SystemPermissionChecker.hasAnyPermission(user, MeetUpPermissions.PERMISSION_MEETUP);
    }
}
