/* Stand-in of the host platform: the plain HTTP front, its sign-in and its routes (see README). */
package com.inet.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.inet.file.CombinedFileDescription;
import com.inet.help.api.HelpPageContentProcessor;
import com.inet.helpdesk.core.ticketmanager.ui.model.TicketPageExtension;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginServlet;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.maintenance.BackupRunner;
import com.inet.notification.NotificationGroup;
import com.inet.notification.NotificationManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UserDirectory;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Signs each request in by HTTP Basic against the users file and runs it in that user's scope.
 */
class HostServlet extends HttpServlet
{
    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        UserDirectory.User user = signIn( req.getHeader( "Authorization" ) );
        if( user == null )
        {
            resp.setHeader( "WWW-Authenticate", "Basic realm=\"MeetUp\"" );
            resp.sendError( HttpServletResponse.SC_UNAUTHORIZED );
            return;
        }
        try( UserAccountScope scope = UserAccountScope.create( GUID.valueOf( user.id ) ) )
        {
            ClientLocale.setThreadLocale( req.getLocale() );
            route( req, resp, req.getPathInfo() == null ? "/" : req.getPathInfo() );
        }
        catch( ClientMessageException | JsonParseException | IllegalArgumentException e )
        {
            resp.setStatus( HttpServletResponse.SC_BAD_REQUEST );
            json( resp, Map.of( "error", String.valueOf( e.getMessage() ) ) );
        }
        catch( AccessDeniedException e )
        {
            resp.setStatus( HttpServletResponse.SC_FORBIDDEN );
            json( resp, Map.of( "error", e.getMessage() ) );
        }
        finally
        {
            ClientLocale.setThreadLocale( null );
        }
    }

    private static UserDirectory.User signIn( String authorization )
    {
        if( authorization == null || !authorization.startsWith( "Basic " ) )
        {
            return null;
        }
        String[] credentials;
        try
        {
            credentials = new String( Base64.getDecoder().decode( authorization.substring( 6 ).trim() ), StandardCharsets.UTF_8 ).split( ":", 2 );
        }
        catch( IllegalArgumentException e )
        {
            return null;
        }
        UserDirectory.User user = UserDirectory.get().userByLogin( credentials[0] );
        return user != null && user.active && credentials.length == 2 && credentials[1].equals( user.password ) ? user : null;
    }

    private void route( HttpServletRequest req, HttpServletResponse resp, String path ) throws IOException
    {
        String method = req.getMethod();
        String[] parts = path.split( "/" );
        ServerPluginManager spm = ServerPluginManager.getInstance();
        if( path.equals( "/ws" ) )
        {
            webSocket( req, resp, method );
        }
        else if( parts.length == 3 && parts[1].equals( "remotegui" ) && method.equals( "GET" ) )
        {
            combinedFile( resp, parts[2] );
        }
        else if( parts.length == 3 && parts[1].equals( "help" ) && method.equals( "GET" ) )
        {
            help( resp, parts[2] );
        }
        else if( path.equals( "/modules" ) && method.equals( "GET" ) )
        {
            json( resp, spm.get( IModule.class ).stream()
                            .filter( m -> m.getRequiredPermission() == null || SystemPermissionChecker.checkAccess( m.getRequiredPermission() ) )
                            .map( m -> map( "name", m.getName(), "description", m.getDescription(), "path", m.getPath(), "color", m.getColor() ) )
                            .collect( Collectors.toList() ) );
        }
        else if( parts.length == 4 && parts[1].equals( "tickets" ) && parts[3].equals( "extensions" ) && method.equals( "GET" ) )
        {
            int ticketId = Integer.parseInt( parts[2] );
            UserAccount user = UserManager.getInstance().getCurrentUserAccount();
            json( resp, spm.get( TicketPageExtension.class ).stream().filter( e -> e.isAvailable( user ) && e.isVisibleForTicket( ticketId ) )
                            .map( e -> map( "name", e.getExtensionName(), "displayName", e.getDispayName(), "description", e.getDescription(), "defaultVisible", e.isDefaultVisible() ) )
                            .collect( Collectors.toList() ) );
        }
        else if( parts.length == 3 && parts[1].equals( "maintenance" ) && method.equals( "POST" ) )
        {
            maintenance( req, resp, parts[2] );
        }
        else if( path.equals( "/notifications" ) && method.equals( "GET" ) )
        {
            List<NotificationGroup> groups = spm.get( NotificationGroup.class );
            json( resp, NotificationManager.getInstance().getNotifications( UserManager.getInstance().getCurrentUserAccountID() ).stream()
                            .map( n -> map( "title", n.getTitle(), "message", n.getMessage(), "targetUrl", n.getTargetUrl(), "group",
                                            groups.stream().filter( g -> g.getExtensionName().equals( n.getGroupingKey() ) ).map( NotificationGroup::getDisplayName ).findFirst().orElse( n.getGroupingKey() ) ) )
                            .collect( Collectors.toList() ) );
        }
        else if( parts.length >= 2 && !pluginServlet( req, resp, "/" + parts[1], path.substring( parts[1].length() + 1 ) ) )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
        }
    }

    private static boolean pluginServlet( HttpServletRequest req, HttpServletResponse resp, String servletPath, String subPath ) throws IOException
    {
        for( PluginServlet servlet : ServerPluginManager.getInstance().get( PluginServlet.class ) )
        {
            if( servlet.getPath().equals( servletPath ) && servlet instanceof AngularApplicationServlet )
            {
                AngularApplicationServlet app = (AngularApplicationServlet)servlet;
                String name = query( req, "method" );
                if( name == null && req.getMethod().equals( "GET" ) )
                {
                    app.handleGet( req, resp, subPath, new HashMap<>() );
                    return true;
                }
                List<ServiceMethod<?, ?>> methods = new ArrayList<>( app.getServiceMethods() );
                ServerPluginManager.getInstance().get( ServiceMethod.class ).forEach( methods::add );
                for( ServiceMethod<?, ?> m : methods )
                {
                    if( m.getMethodName().equals( name ) )
                    {
                        serviceMethod( req, resp, m );
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    private static void serviceMethod( HttpServletRequest req, HttpServletResponse resp, ServiceMethod<?, ?> m ) throws IOException
    {
        if( m.getMethodType() != 1 )
        {
            m.invoke( req, resp, null );
            return;
        }
        Object data = null;
        if( m.getRequestType() != Void.class )
        {
            try( InputStream in = isMultipart( req ) ? req.getPart( "data" ).getInputStream() : req.getInputStream() )
            {
                data = Json.GSON.fromJson( new InputStreamReader( in, StandardCharsets.UTF_8 ), m.getRequestType() );
            }
            catch( ServletException | NullPointerException e )
            {
                throw new ClientMessageException( "A multipart request needs the part \"data\"" );
            }
            if( data == null )
            {
                throw new ClientMessageException( "The request needs a JSON body" );
            }
        }
        Object result = m.invoke( req, resp, data );
        if( !resp.isCommitted() )
        {
            json( resp, result );
        }
    }

    private static boolean isMultipart( HttpServletRequest req )
    {
        return req.getContentType() != null && req.getContentType().startsWith( "multipart/" );
    }

    private static void webSocket( HttpServletRequest req, HttpServletResponse resp, String method ) throws IOException
    {
        WebSocketEventHandler handler = WebSocketEventHandler.getInstance();
        String pollingId = query( req, "pollingID" );
        GUID userId = UserManager.getInstance().getCurrentUserAccountID();
        if( pollingId == null || pollingId.isEmpty() )
        {
            throw new ClientMessageException( "pollingID is missing" );
        }
        WebsocketConnection connection = handler.getConnection( pollingId );
        if( method.equals( "POST" ) )
        {
            connection = handler.open( pollingId, userId );
            if( connection == null )
            {
                throw new AccessDeniedException();
            }
            JsonObject event = JsonParser.parseReader( new InputStreamReader( req.getInputStream(), StandardCharsets.UTF_8 ) ).getAsJsonObject();
            JsonElement name = event.get( "event" );
            if( name == null || !handler.handleEvent( connection, name.getAsString(), event.get( "data" ) ) )
            {
                resp.sendError( HttpServletResponse.SC_NOT_FOUND, "Unknown event" );
                return;
            }
        }
        else if( connection == null || handler.open( pollingId, userId ) == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND, "Unknown connection" );
            return;
        }
        else if( method.equals( "DELETE" ) )
        {
            handler.close( pollingId );
        }
        json( resp, handler.drain( connection ) );
    }

    private static void combinedFile( HttpServletResponse resp, String fileName ) throws IOException
    {
        List<CombinedFileDescription> files = ServerPluginManager.getInstance().get( CombinedFileDescription.class ).stream()
                        .filter( f -> f.getPluginId().equals( "remotegui" ) && f.getFileName().equals( fileName ) )
                        .sorted( Comparator.comparingInt( CombinedFileDescription::getPriority ) ).collect( Collectors.toList() );
        if( files.isEmpty() )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        files.forEach( f -> out.writeBytes( f.getFile().getContent() ) );
        resp.setContentType( files.get( 0 ).getFile().getContentType() );
        out.writeTo( resp.getOutputStream() );
    }

    private static void help( HttpServletResponse resp, String key ) throws IOException
    {
        HelpProviderImpl provider = ServerPluginManager.getInstance().getHelpProviders().get( key );
        if( provider == null || provider.getPage() == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        if( provider.getPermissions() != null && provider.getPermissions().length > 0
                        && !SystemPermissionChecker.hasAnyPermission( UserManager.getInstance().getCurrentUserAccountID(), provider.getPermissions() ) )
        {
            throw new AccessDeniedException();
        }
        Document page;
        try( InputStream in = provider.getPage().openStream() )
        {
            page = Jsoup.parse( in, "UTF-8", "" );
        }
        for( HelpPageContentProcessor processor : ServerPluginManager.getInstance().get( HelpPageContentProcessor.class ) )
        {
            processor.process( key, page, new ArrayList<>(), ClientLocale.getThreadLocale() );
        }
        resp.setContentType( "text/html; charset=utf-8" );
        resp.getOutputStream().write( page.outerHtml().getBytes( StandardCharsets.UTF_8 ) );
    }

    private static void maintenance( HttpServletRequest req, HttpServletResponse resp, String action ) throws IOException
    {
        if( !UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUPID_ADMIN ).hasMember( UserManager.getInstance().getCurrentUserAccountID() ) )
        {
            throw new AccessDeniedException();
        }
        Map<String, Object> result;
        try
        {
            result = action.equals( "backup" ) ? BackupRunner.backup() : action.equals( "restore" ) ? BackupRunner.restore( String.valueOf( query( req, "folder" ) ) ) : null;
        }
        catch( Throwable e )
        {
            throw new IOException( e );
        }
        if( result == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        json( resp, result );
    }

    /**
     * A parameter of the query string only, so that a body is never read as a form.
     */
    private static String query( HttpServletRequest req, String name )
    {
        MultiMap<String> parameters = new MultiMap<>();
        if( req.getQueryString() != null )
        {
            UrlEncoded.decodeUtf8To( req.getQueryString(), parameters );
        }
        return parameters.getValue( name, 0 );
    }

    private static Map<String, Object> map( Object... keysAndValues )
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for( int i = 0; i < keysAndValues.length; i += 2 )
        {
            map.put( (String)keysAndValues[i], keysAndValues[i + 1] );
        }
        return map;
    }

    private static void json( HttpServletResponse resp, Object value ) throws IOException
    {
        resp.setContentType( "application/json; charset=utf-8" );
        resp.getOutputStream().write( Json.GSON.toJson( value ).getBytes( StandardCharsets.UTF_8 ) );
    }
}
