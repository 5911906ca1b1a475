/* Stand-in of the host platform: the plug-in manager, which loads the plug-ins and keeps their extensions. */
package com.inet.plugin;

import com.inet.collaboration.bot.BotCommand;
import com.inet.collaboration.bot.UserBotCommand;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.shared.utils.Version;
import com.inet.usersandgroups.UserDirectory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Keeps the extensions by type, in registration order, and loads plug-ins.
 */
public class ServerPluginManager
{
    /** The host parts this stand-in provides, which plug-ins may depend on */
    public static final List<String> HOST_PARTS = List.of( "remotegui", "help", "maintenance", "collaboration", "theme", "ticketlist", "helpdesk" );

    private static final Logger LOGGER = LogManager.getLogger( "Plugins" );

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    private final Set<String> loaded = new LinkedHashSet<>( HOST_PARTS );

    private final HelpProviderContainer helpProviders = new HelpProviderContainer();

    private ServerPluginManager()
    {
        register( ApplicationDescription.class, new ApplicationDescription( new Version( "21.10" ) ) );
        register( BotCommand.class, new UserBotCommand() );
    }

    /**
     * @return the singleton
     */
    public static ServerPluginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param type the extension point
     * @param impl the extension
     * @param <T> the type
     */
    public <T> void register( Class<T> type, T impl )
    {
        extensions.computeIfAbsent( type, t -> new CopyOnWriteArrayList<>() ).add( impl );
    }

    /**
     * @param type the extension point
     * @param <T> the type
     * @return a new list of its extensions, in registration order
     */
    @SuppressWarnings( "unchecked" )
    public <T> List<T> get( Class<T> type )
    {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, List.of() ) );
    }

    /**
     * @param type the extension point
     * @param <T> the type
     * @return its first extension, or null
     */
    public <T> T getSingleInstance( Class<T> type )
    {
        List<T> list = get( type );
        return list.isEmpty() ? null : list.get( 0 );
    }

    /**
     * @param pluginId a plug-in id
     * @return whether it is loaded (or a host part)
     */
    public boolean isPluginLoaded( String pluginId )
    {
        return loaded.contains( pluginId );
    }

    /**
     * Runs the work only if the plug-in is loaded; the supplier is not called otherwise.
     * @param pluginId a plug-in id
     * @param work supplies the work
     */
    public void runIfPluginLoaded( String pluginId, Supplier<Executable> work )
    {
        if( isPluginLoaded( pluginId ) )
        {
            work.get().execute();
        }
    }

    /**
     * @return the help providers of the loaded plug-ins
     */
    public HelpProviderContainer getHelpProviders()
    {
        return helpProviders;
    }

    /**
     * Loads plug-ins in the order of their dependencies: registerHelp, registerExtension and init of each. A plug-in
     * whose dependencies are missing is not loaded.
     * @param plugins the plug-ins
     */
    public synchronized void load( ServerPlugin... plugins )
    {
        UserDirectory.get().registerGroupTypes( this );
        List<ServerPlugin> left = new ArrayList<>( Arrays.asList( plugins ) );
        boolean progress = true;
        while( progress )
        {
            progress = false;
            for( ServerPlugin plugin : new ArrayList<>( left ) )
            {
                PluginInfo info = plugin.getClass().getAnnotation( PluginInfo.class );
                if( Arrays.stream( info.dependencies().split( ";" ) ).allMatch( d -> d.isEmpty() || loaded.contains( d ) ) )
                {
                    plugin.registerHelp( helpProviders );
                    plugin.registerExtension( this );
                    plugin.init( this );
                    loaded.add( info.id() );
                    left.remove( plugin );
                    progress = true;
                    LOGGER.info( "loaded " + info.id() + " " + info.version() );
                }
            }
        }
        left.forEach( p -> LOGGER.error( "not loaded, dependencies missing: " + p.getClass().getName() ) );
    }
}
