package com.inet.meetup.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.integration.ticketlist.MeetUpInTicketsServerPlugin;
import com.inet.server.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Test helper: the host stand-in with both plug-ins, started as the example starts it, once per test JVM on a free
 * port with an empty data folder, and an HTTP client that signs in as the sample users (password = login).
 */
final class HostClient
{
    static final String ADMIN = "admin", ALICE = "alice", BOB = "bob", CAROL = "carol", DAVE = "dave";

    static final String ADMIN_ID = "useradmin0000000000000000", ALICE_ID = "useralice0000000000000000", BOB_ID = "userbob000000000000000000",
                    CAROL_ID = "usercarol0000000000000000", DAVE_ID = "userdave00000000000000000", CHAT_GROUP_ID = "groupchat0000000000000000";

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static HostServer host;

    private static Path data;

    /** An answer: status, body and headers */
    record Response( int status, byte[] body, HttpHeaders headers )
    {
        String text()
        {
            return new String( body, StandardCharsets.UTF_8 );
        }

        JsonElement json()
        {
            return JsonParser.parseString( text() );
        }
    }

    private HostClient()
    {
    }

    /**
     * Starts the host once for this JVM.
     * @return the data folder
     */
    static synchronized Path start() throws Exception
    {
        if( host == null )
        {
            data = Files.createTempDirectory( "meetup-test" );
            host = HostServer.start( new String[] { "port=0", "data=" + data, "users=../stubs/users.json" }, new MeetUpServerPlugin(), new MeetUpInTicketsServerPlugin() );
        }
        return data;
    }

    /**
     * @return the base URL of the running host
     */
    static String base()
    {
        return "http://127.0.0.1:" + host.getPort();
    }

    /**
     * @param singleQuoted JSON written with ' for "
     * @return the JSON
     */
    static String j( String singleQuoted )
    {
        return singleQuoted.replace( '\'', '"' );
    }

    static Response send( String user, String method, String path, byte[] body, String contentType ) throws IOException, InterruptedException
    {
        return send( base(), user, user, method, path, body, contentType );
    }

    static Response send( String base, String user, String password, String method, String path, byte[] body, String contentType ) throws IOException, InterruptedException
    {
        HttpRequest.Builder request = HttpRequest.newBuilder( URI.create( base + path ) )
                        .header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( ( user + ":" + password ).getBytes( StandardCharsets.UTF_8 ) ) )
                        .method( method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray( body ) );
        if( contentType != null )
        {
            request.header( "Content-Type", contentType );
        }
        HttpResponse<byte[]> response = CLIENT.send( request.build(), HttpResponse.BodyHandlers.ofByteArray() );
        return new Response( response.statusCode(), response.body(), response.headers() );
    }

    static Response get( String user, String path ) throws IOException, InterruptedException
    {
        return send( user, "GET", path, null, null );
    }

    /**
     * Calls a service method with a JSON body.
     */
    static Response call( String user, String method, String json ) throws IOException, InterruptedException
    {
        return send( user, "POST", "/meetup?method=" + method, j( json ).getBytes( StandardCharsets.UTF_8 ), "application/json" );
    }

    /**
     * Sends an event on a connection.
     * @return the events queued for the connection
     */
    static JsonArray event( String user, String pollingId, String event, String dataJson ) throws IOException, InterruptedException
    {
        String body = "{\"event\":\"" + event + "\",\"data\":" + ( dataJson == null ? "null" : j( dataJson ) ) + "}";
        Response response = send( user, "POST", "/ws?pollingID=" + pollingId, body.getBytes( StandardCharsets.UTF_8 ), "application/json" );
        return response.json().getAsJsonArray();
    }

    /**
     * @return the events queued for the connection
     */
    static JsonArray poll( String user, String pollingId ) throws IOException, InterruptedException
    {
        return get( user, "/ws?pollingID=" + pollingId ).json().getAsJsonArray();
    }

    /**
     * @return the data of every event of that name, oldest first
     */
    static List<JsonElement> all( JsonArray events, String name )
    {
        return StreamSupport.stream( events.spliterator(), false ).map( JsonElement::getAsJsonObject ).filter( e -> e.get( "event" ).getAsString().equals( name ) )
                        .map( e -> e.get( "data" ) ).collect( Collectors.toList() );
    }

    /**
     * @return the data of the newest event of that name, or null
     */
    static JsonElement find( JsonArray events, String name )
    {
        List<JsonElement> found = all( events, name );
        return found.isEmpty() ? null : found.get( found.size() - 1 );
    }

    /**
     * @return the newest message of the newest meetup.messages.changed event
     */
    static JsonObject lastMessage( JsonArray events )
    {
        JsonArray messages = find( events, "meetup.messages.changed" ).getAsJsonObject().getAsJsonArray( "changedMessages" );
        return messages.get( messages.size() - 1 ).getAsJsonObject();
    }

    /**
     * @return the names of the events
     */
    static List<String> names( JsonArray events )
    {
        return StreamSupport.stream( events.spliterator(), false ).map( e -> e.getAsJsonObject().get( "event" ).getAsString() ).collect( Collectors.toList() );
    }

    /**
     * Opens a connection with the teams tree.
     * @return the meetup.teamsandchannels data
     */
    static JsonElement tree( String user, String pollingId ) throws IOException, InterruptedException
    {
        return find( event( user, pollingId, "meetup.getteamsandchannels", null ), "meetup.teamsandchannels" );
    }

    /**
     * Creates the first team as administrator.
     * @return the id of its channel "General"
     */
    static String firstTeamChannel() throws IOException, InterruptedException
    {
        return call( ADMIN, "meetup.createfirstteam", "{}" ).json().getAsJsonObject().get( "channelId" ).getAsString();
    }

    /**
     * Creates the first team with its channel "General" and adds the open channel "Random" and the channel "Board" of
     * the administrator alone.
     * @return the ids of General, Random and Board
     */
    static String[] threeChannels() throws IOException, InterruptedException
    {
        String general = firstTeamChannel();
        String teamId = tree( ADMIN, "setup" ).getAsJsonObject().getAsJsonArray( "teams" ).get( 0 ).getAsJsonObject().get( "id" ).getAsString();
        String save = "{'changedTeams':[{'id':'%s','displayName':'All Members','channels':[{'id':'new1','teamId':'%s','displayName':'Random','isNew':true},"
                        + "{'id':'new2','teamId':'%s','displayName':'Board','isNew':true,'memberUsers':{'%s':{'displayName':'Ada','active':true}}}]}]}";
        JsonObject channels = call( ADMIN, "meetup.saveteamsettings", save.formatted( teamId, teamId, teamId, ADMIN_ID ) ).json().getAsJsonObject().getAsJsonObject( "mappedChannelIds" );
        return new String[] { general, channels.get( "new1" ).getAsString(), channels.get( "new2" ).getAsString() };
    }

    /**
     * Builds a multipart body: parts of name, file name (null for none), content type and content.
     * @return the body and its content type
     */
    static Object[] multipart( Object... parts )
    {
        String boundary = "----meetuptest" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for( int i = 0; i < parts.length; i += 4 )
        {
            out.writeBytes( ( "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"" + ( parts[i + 1] == null ? "" : "; filename=\"" + parts[i + 1] + "\"" )
                            + "\r\nContent-Type: " + parts[i + 2] + "\r\n\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
            out.writeBytes( parts[i + 3] instanceof String ? j( (String)parts[i + 3] ).getBytes( StandardCharsets.UTF_8 ) : (byte[])parts[i + 3] );
            out.writeBytes( "\r\n".getBytes( StandardCharsets.UTF_8 ) );
        }
        out.writeBytes( ( "--" + boundary + "--\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
        return new Object[] { out.toByteArray(), "multipart/form-data; boundary=" + boundary };
    }
}
