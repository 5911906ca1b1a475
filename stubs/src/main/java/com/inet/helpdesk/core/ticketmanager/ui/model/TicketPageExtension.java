/* Stand-in of the host platform: an extension shown on ticket pages. */
package com.inet.helpdesk.core.ticketmanager.ui.model;

import com.inet.usersandgroups.api.user.UserAccount;

import java.net.URL;

/**
 * An extension of the ticket page.
 */
public interface TicketPageExtension
{
    /**
     * @return the name of the extension
     */
    String getExtensionName();

    /**
     * @return the display name (the host's spelling)
     */
    String getDispayName();

    /**
     * @return the description
     */
    String getDescription();

    /**
     * @return the HTML template of the extension
     */
    URL getTemplateURL();

    /**
     * @return whether it is shown without the user turning it on
     */
    boolean isDefaultVisible();

    /**
     * @param ticketID the ticket
     * @return whether it is shown for that ticket
     */
    boolean isVisibleForTicket( int ticketID );

    /**
     * @param user the user
     * @return whether the user may use it
     */
    boolean isAvailable( UserAccount user );
}
