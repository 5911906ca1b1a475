/*
 * Wires the MeetUp plugin into the server at startup. The static initializer sets up permissions,
 * and registerHelp adds a help provider. registerExtension does most of the work. It registers the
 * GUI module, the servlet, and the notification group. It registers default message listener,
 * command handler and command provider implementations, the service methods and the WebSocket
 * events. It also registers combined client script, HTML and CSS resources. Extensions from the
 * optional theme, maintenance, collaboration and help plugins are registered only through
 * runIfPluginLoaded, so their classes are reached only when those plugins are present.
 */
package com.inet.meetup;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.help.api.HelpPageContentProcessor;
import com.inet.http.PluginServlet;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.meetup.api.MeetUpMessageListener;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.commands.CommandMessageListener;
import com.inet.meetup.api.commands.DefaultCommandHandler;
import com.inet.meetup.api.commands.DefaultCommandProvider;
import com.inet.meetup.api.commands.MeetUpCommandHandler;
import com.inet.meetup.api.commands.MeetUpCommandProvider;
import com.inet.meetup.integration.collaboration.BotCommandDispatcher;
import com.inet.meetup.integration.collaboration.BotCommandProvider;
import com.inet.meetup.integration.maintenance.MeetUpBackupTask;
import com.inet.meetup.server.MeetUpAngularServlet;
import com.inet.meetup.server.MeetUpHelpPageProcessor;
import com.inet.meetup.server.MeetUpModule;
import com.inet.meetup.server.MeetUpNotificationGroup;
import com.inet.meetup.server.event.ChannelTargetMessageEvent;
import com.inet.meetup.server.event.CheckChannelAccessEvent;
import com.inet.meetup.server.event.JoinChannelEvent;
import com.inet.meetup.server.event.SaveUISettingsEvent;
import com.inet.meetup.server.event.TeamsAndChannelsEvent;
import com.inet.meetup.server.event.UserWritingEvent;
import com.inet.meetup.server.handler.AttachmentDownloadService;
import com.inet.meetup.server.handler.BotAvatarService;
import com.inet.meetup.server.handler.CommandsService;
import com.inet.meetup.server.handler.CreateFirstTeamService;
import com.inet.meetup.server.handler.DeleteMessageService;
import com.inet.meetup.server.handler.DirectMessageIconService;
import com.inet.meetup.server.handler.GroupIconService;
import com.inet.meetup.server.handler.LeaveDMService;
import com.inet.meetup.server.handler.LoadPossibleMembersMethod;
import com.inet.meetup.server.handler.LoadTeamSettingsMethod;
import com.inet.meetup.server.handler.MentionsMethod;
import com.inet.meetup.server.handler.MimeTypeImageService;
import com.inet.meetup.server.handler.SaveTeamSettingsHandler;
import com.inet.meetup.server.handler.SendMessageHandler;
import com.inet.meetup.server.handler.SetStatusHandler;
import com.inet.meetup.server.handler.StartDMHandler;
import com.inet.meetup.server.handler.UpdateMessageHandler;
import com.inet.meetup.server.handler.UserOnlineStatusService;
import com.inet.notification.NotificationGroup;
import com.inet.permissions.Permission;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.plugins.theme.server.ThemeResource;

/**
 * MeetUp main plugin
 */
@PluginInfo( id = "meetup",//
        dependencies = "remotegui",//
        optionalDependencies = "theme;maintenance;collaboration;help", //
        packages = "com.inet.meetup.api", //
        group = "applications;communication",//
        version = "21.10.801", //
        icon = "com/inet/meetup/images/meetup_48.png",//
        internal = "",//
        flags = "")
public class MeetUpServerPlugin implements ServerPlugin
{
    static {
        // Calling a static method of MeetUpPermissions first initializes that class. Its static
        // fields add the two MeetUp permissions, and then the method creates the "communication"
        // category. This block comes before the field declarations below, so it runs before
        // MSG_PLUGIN, LOGGER and the other fields are set and must not use them.
        MeetUpPermissions.registerPermissionsCategory();
    }

    /** Default i18n to read the plugin config structure */
    public static final I18nMessages MSG_PLUGIN = new I18nMessages("com.inet.meetup.structure.i18n.ConfigStructure", MeetUpServerPlugin.class);

    /** Client I18n */
    public static final I18nMessages MSG_CLIENT = new I18nMessages("com.inet.meetup.i18n.client.LanguageResources", MeetUpServerPlugin.class);

    /** Backend I18n */
    public static final I18nMessages MSG_SERVER = new I18nMessages("com.inet.meetup.i18n.server.LanguageResources", MeetUpServerPlugin.class);

    /**
     * Message bundle loaded from the integration language resources, resolved relative to this
     * plugin class.
     */
    public final static I18nMessages MSG_INTEGRATION =
            new I18nMessages( "com.inet.meetup.i18n.integration.LanguageResources", MeetUpServerPlugin.class );

    /** Logger for this plugin */
    public static final Logger LOGGER = LogManager.getLogger("MeetUp");

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // The help provider is bound to PERMISSION_MEETUP, so it is tied to the basic MeetUp
        // permission.
        container.add(new HelpProviderImpl("meetup", 9911, new Permission[]{ MeetUpPermissions.PERMISSION_MEETUP }) {
        });
        // The help plugin is only an optional dependency, so the page processor is registered
        // inside this callback. HelpPageContentProcessor is then only touched when that plugin is
        // loaded.
        ServerPluginManager.getInstance().runIfPluginLoaded("help", () -> new Executable() {

            @Override
            public void execute()
            {
                HelpPageContentProcessor.register(new MeetUpHelpPageProcessor());
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension(ServerPluginManager spm)
    {
        // Registers the MeetUp module with the remote GUI, which the plugin depends on.
        spm.register(IModule.class, new MeetUpModule());

        // The servlet is kept in a variable because three service methods below are added to it
        // directly, not registered as extensions.
        MeetUpAngularServlet servlet = new MeetUpAngularServlet();
        spm.register(PluginServlet.class, servlet);
        spm.register(NotificationGroup.class, new MeetUpNotificationGroup());
        // These defaults are registered under the same extension points that the collaboration
        // callback below extends, so with that plugin loaded both default and bot implementations
        // are registered.
        spm.register(MeetUpMessageListener.class, new CommandMessageListener());
        spm.register(MeetUpCommandHandler.class, new DefaultCommandHandler());
        spm.register(MeetUpCommandProvider.class, new DefaultCommandProvider());

        // These three methods belong only to this servlet. The ones registered further down go
        // through the plugin manager as ServiceMethod extensions.
        servlet.addServiceMethod(new LoadTeamSettingsMethod());
        servlet.addServiceMethod(new SaveTeamSettingsHandler());
        servlet.addServiceMethod(new LoadPossibleMembersMethod());
        spm.register(ServiceMethod.class, new SetStatusHandler());
        spm.register(ServiceMethod.class, new SendMessageHandler());
        spm.register(ServiceMethod.class, new UpdateMessageHandler());
        spm.register(ServiceMethod.class, new DeleteMessageService());
        spm.register(ServiceMethod.class, new StartDMHandler());
        spm.register(ServiceMethod.class, new LeaveDMService());
        spm.register(ServiceMethod.class, new DirectMessageIconService());
        spm.register(ServiceMethod.class, new AttachmentDownloadService());
        spm.register(ServiceMethod.class, new MimeTypeImageService());
        spm.register(ServiceMethod.class, new CreateFirstTeamService());
        spm.register(ServiceMethod.class, new UserOnlineStatusService());
        spm.register(ServiceMethod.class, new MentionsMethod());
        spm.register(ServiceMethod.class, new CommandsService());
        spm.register(ServiceMethod.class, new GroupIconService());
        spm.register(ServiceMethod.class, new BotAvatarService());

        // WebSocket events are registered as extensions, separate from the request-style service
        // methods above.
        spm.register(WebSocketEvent.class, new TeamsAndChannelsEvent());
        spm.register(WebSocketEvent.class, new JoinChannelEvent());
        spm.register(WebSocketEvent.class, new CheckChannelAccessEvent());
        spm.register(WebSocketEvent.class, new ChannelTargetMessageEvent());
        spm.register(WebSocketEvent.class, new SaveUISettingsEvent());
        spm.register(WebSocketEvent.class, new UserWritingEvent());

        // Client JavaScript
        FileCombiner.CombinedFile scriptFile = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8");
        // Client scripts are combined into a single UTF-8 JavaScript resource. Each add call
        // appends a file from this plugin's class path.
        scriptFile.add(getClass(), "client/js/meetupmodel.js");
        scriptFile.add(getClass(), "client/js/meetupfactory.js");
        scriptFile.add(getClass(), "client/js/meetupcontroller.js");
        scriptFile.add(getClass(), "client/js/meetupconversation.js");
        scriptFile.add(getClass(), "client/js/meetupcomponents.js");
        scriptFile.add(getClass(), "client/js/meetupinputbox.js");
        scriptFile.add(getClass(), "client/js/teamsettingscontroller.js");
        // Appends the client message bundle to the combined script so the client code can read its
        // translated texts.
        scriptFile.addMessages(MSG_CLIENT);
        // Published to the remote GUI under the name meetup.js.
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "meetup.js", scriptFile));

        // Team settings HTML
        FileCombiner.CombinedFile teamSettingsFile = new FileCombiner.CombinedFile("text/html; charset=utf-8");
        // Uses an absolute resource path, unlike the relative script paths above.
        teamSettingsFile.add(getClass(), "/com/inet/meetup/client/teamsettings.html");
        // Published to the remote GUI as teamsettings.html.
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 201, "teamsettings.html", teamSettingsFile));

        // CSS
        FileCombiner.CombinedFile cssFile = new FileCombiner.CombinedFile("text/css");
        // Both style sheets are merged into the remote GUI resource named defaulttheme.css.
        cssFile.add(getClass(), "/com/inet/meetup/client/css/meetup.css");
        cssFile.add(getClass(), "/com/inet/meetup/client/css/meetup-sprites.css");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 107, "defaulttheme.css", cssFile));

        // With the theme plugin loaded, the LESS sources matching the CSS files above are
        // registered as theme resources for the remote GUI.
        spm.runIfPluginLoaded("theme", () -> new Executable()
        {
            @Override
            public void execute()
            {
                // Inside the anonymous Executable, getClass() returns that anonymous class. The
                // leading slash makes the lookup independent of its package.
                spm.register(ThemeResource.class,
                             new ThemeResource("remotegui", getClass().getResource("/com/inet/meetup/client/css/meetup.less")));
                spm.register(ThemeResource.class,
                             new ThemeResource("remotegui",
                                               getClass().getResource("/com/inet/meetup/client/css/meetup-sprites.less")));
            }
        });
        // The backup task is registered only when the optional maintenance plugin is loaded.
        spm.runIfPluginLoaded("maintenance", () -> new Executable()
        {
            @Override
            public void execute()
            {
                spm.register(BackupTask.class, new MeetUpBackupTask());

            }
        });
        spm.runIfPluginLoaded("collaboration", () -> new Executable()
        {
            @Override
            public void execute()
            {
                // Adds bot command handling and bot command suggestions alongside the default
                // handler and provider registered above.
                spm.register(MeetUpCommandHandler.class, new BotCommandDispatcher());
                spm.register(MeetUpCommandProvider.class, new BotCommandProvider());
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServerPluginManager spm)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }
}
