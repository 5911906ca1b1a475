/* Stand-in of the host platform: starts the host with its plug-ins and its plain HTTP front on 127.0.0.1. */
package com.inet.server;

import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.UserDirectory;

import java.nio.file.Paths;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The host stand-in: settings, plug-in loading and the HTTP front.
 */
public class HostServer
{
    private final Server server;

    private HostServer( Server server )
    {
        this.server = server;
    }

    /**
     * Starts the host. Settings, each an argument "name=value" or a system property of that name: port (default
     * 8080, 0 for a free one), data (the data folder, default "data") and users (the users file, default
     * "stubs/users.json").
     * @param args the arguments
     * @param plugins the plug-ins to load
     * @return the running host
     * @throws Exception if it cannot start
     */
    public static HostServer start( String[] args, ServerPlugin... plugins ) throws Exception
    {
        int port = Integer.parseInt( setting( args, "port", "8080" ) );
        Persistence.setFolder( Paths.get( setting( args, "data", "data" ) ) );
        UserDirectory.load( Paths.get( setting( args, "users", "stubs/users.json" ) ) );
        ServerPluginManager.getInstance().load( plugins );

        Server server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        connector.setPort( port );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder( new HostServlet() );
        holder.getRegistration().setMultipartConfig( new MultipartConfigElement( "" ) );
        context.addServlet( holder, "/*" );
        server.setHandler( context );
        server.start();
        HostServer host = new HostServer( server );
        LogManager.getLogger( "Host" ).info( "serving on http://127.0.0.1:" + host.getPort() + "/, data in " + Persistence.getInstance().getFolder() );
        return host;
    }

    private static String setting( String[] args, String name, String defaultValue )
    {
        for( String arg : args )
        {
            if( arg.startsWith( name + "=" ) )
            {
                return arg.substring( name.length() + 1 );
            }
        }
        return System.getProperty( name, defaultValue );
    }

    /**
     * @return the port the HTTP front listens on
     */
    public int getPort()
    {
        return ( (ServerConnector)server.getConnectors()[0] ).getLocalPort();
    }

    /**
     * Stops the HTTP front.
     * @throws Exception on errors
     */
    public void stop() throws Exception
    {
        server.stop();
    }
}
