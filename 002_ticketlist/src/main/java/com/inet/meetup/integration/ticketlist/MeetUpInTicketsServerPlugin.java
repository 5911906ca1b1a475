/*
 * Plugs MeetUp chat into the ticket list by registering a help entry, a ticket page extension, and
 * the client-side script and styles that extension needs. The lifecycle hooks reset, init and
 * restart do no work, so all registration happens in registerExtension. There, the shared MeetUp
 * client scripts and this plugin's own extension script are bundled with two message sets into one
 * JavaScript resource for remotegui. Two CSS files go into the default theme stylesheet. Less
 * sources are added only when the optional theme plugin is loaded.
 */
package com.inet.meetup.integration.ticketlist;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.helpdesk.core.ticketmanager.ui.model.TicketPageExtension;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.integration.ticketlist.ticketpageextension.MeetupChatExtension;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.shared.plugins.theme.server.ThemeResource;

/**
 * Plugin class
 *
 */
@PluginInfo( //
             id = "meetup.tickets", //
             dependencies = "meetup;remotegui;ticketlist;helpdesk", //
             optionalDependencies = "theme", //
             version = "21.10.801", //
             group = "tickets;communication;integration", //
             icon = "com/inet/meetup/integration/ticketlist/images/tickets_meetup_48.png")
public class MeetUpInTicketsServerPlugin implements ServerPlugin
{

    /**
     * Message bundle for this plugin. MeetupChatExtension reads its display name and description
     * from it, and the bundle is also shipped to the browser inside the combined script.
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.meetup.integration.ticketlist.i18n.LanguageResources", MeetUpInTicketsServerPlugin.class);

    private static final int HELP_ID = 9912;

    @Override
    public void reset()
    {
    }

    @Override
    public void init(ServerPluginManager serverPluginManager)
    {
    }

    @Override
    public void restart()
    {
    }

    @Override
    public void registerHelp(HelpProviderContainer container)
    {
        // Passes the same MeetUp permission that MeetupChatExtension.isAvailable checks.
        container.add(new HelpProviderImpl("ticketlist", HELP_ID, new Permission[]{MeetUpPermissions.PERMISSION_MEETUP}) {});
    }

    @Override
    public void registerExtension(final ServerPluginManager serverPluginManager)
    {
        serverPluginManager.register(TicketPageExtension.class, new MeetupChatExtension());

        // register Javascript for Ticketlist
        FileCombiner.CombinedFile jsCombined = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8");
        jsCombined.add(MeetUpManager.class, "/com/inet/meetup/client/js/meetupmodel.js");
        jsCombined.add(MeetUpManager.class, "/com/inet/meetup/client/js/meetupfactory.js");
        jsCombined.add(MeetUpManager.class, "/com/inet/meetup/client/js/meetupconversation.js");
        jsCombined.add(MeetUpManager.class, "/com/inet/meetup/client/js/meetupcomponents.js");
        jsCombined.add(MeetUpManager.class, "/com/inet/meetup/client/js/meetupinputbox.js");

        // Given relative to this class, unlike the absolute paths above that are tied to
        // MeetUpManager.
        jsCombined.add(getClass(), "ticketpageextension/meetupchatextension.js");

        // Both the shared MeetUp client texts and this plugin's own texts are added, so the
        // bundled scripts can use either set.
        jsCombined.addMessages(new I18nMessages("com.inet.meetup.i18n.client.LanguageResources", MeetUpManager.class));
        jsCombined.addMessages(MSG);

        CombinedFileDescription jsFileDescr = new CombinedFileDescription("remotegui", 222, "helpdesk.ticket.extensions.js", jsCombined);
        serverPluginManager.register(CombinedFileDescription.class, jsFileDescr);

        // register Serverside theme server relevant files for remotegui
        FileCombiner.CombinedFile cssfile = new FileCombiner.CombinedFile("text/css");
        cssfile.add(getClass(), "css/meetup.css");
        cssfile.add(getClass(), "css/meetup-sprites.css");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 107, "defaulttheme.css", cssfile));

        // register less file only when theme plugin is installed
        if (serverPluginManager.isPluginLoaded("theme")) {
            serverPluginManager.register(ThemeResource.class, new ThemeResource("remotegui", getClass().getResource("css/meetup.less")));
            serverPluginManager.register(ThemeResource.class, new ThemeResource("remotegui", getClass().getResource("css/meetup-sprites.less")));
        }

    }

}
