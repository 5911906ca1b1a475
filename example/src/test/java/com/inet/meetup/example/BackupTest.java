/*
 * Runs one end-to-end pass over backup and restore on the shared host. A message is sent, an
 * administrator makes a backup, and its zip is checked. The plug-in's data folder is then wiped
 * and the backup restored. A second example process started on the same data folder must deliver
 * the old message to a client that joins the channel. The backup endpoint answers 403 to a plain
 * user, and restore answers 404 for an unknown folder.
 */
package com.inet.meetup.example;

import static com.inet.meetup.example.HostClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * Backup and restore; the example started again on the restored data folder shows the backup.
 */
class BackupTest
{
    @Test
    void backupIsRestoredAndShownAfterTheNextStart() throws Exception
    {
        Path data = HostClient.start();
        String general = firstTeamChannel();
        call( ALICE, "meetup.sendmessage", "{'channelId':'%s','text':'keep me'}".formatted( general ) );

        // Alice is a plain user, so the maintenance endpoint refuses her.
        assertEquals( 403, send( ALICE, "POST", "/maintenance/backup", null, null ).status() );
        JsonObject backup = send( ADMIN, "POST", "/maintenance/backup", null, null ).json().getAsJsonObject();
        String folder = backup.get( "folder" ).getAsString();
        assertEquals( 100, backup.getAsJsonObject( "progress" ).get( "meetup" ).getAsInt() );
        assertTrue( backup.getAsJsonObject( "details" ).toString().startsWith( "{\"meetup\":[\"Files backed up: " ) );
        // The archive lies at backups/<folder>/meetup.zip in the data folder and must hold the
        // folder of the channel that got the message.
        try( ZipFile zip = new ZipFile( data.resolve( "backups/" + folder + "/meetup.zip" ).toFile() ) )
        {
            assertNotNull( zip.getEntry( "channel/" + general ) );
        }

        try( Stream<Path> files = Files.walk( data.resolve( "meetup" ) ) )
        {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            files.sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
        }
        assertEquals( 404, send( ADMIN, "POST", "/maintenance/restore?folder=nothere", null, null ).status() );
        assertEquals( 200, send( ADMIN, "POST", "/maintenance/restore?folder=" + folder, null, null ).status() );

        // The child process runs Start with the test class path; port=0 lets it take a free port,
        // which is then read from its output.
        Process started = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp", System.getProperty( "java.class.path" ),
                                              Start.class.getName(), "port=0", "data=" + data, "users=../stubs/users.json" ).redirectErrorStream( true ).start();
        try
        {
            String base = null;
            BufferedReader log = new BufferedReader( new InputStreamReader( started.getInputStream() ) );
            Pattern serving = Pattern.compile( "serving on (http://127.0.0.1:\\d+)/" );
            // Reads the merged output line by line until the "serving on" line yields the base
            // URL.
            while( base == null )
            {
                Matcher m = serving.matcher( log.readLine() );
                base = m.find() ? m.group( 1 ) : null;
            }
            String body = j( "{'event':'meetup.joinchannel','data':{'channelId':'%s'}}" ).formatted( general );
            // As in the other tests, connection b1 first loads the teams tree and only then joins
            // General.
            send( base, BOB, BOB, "POST", "/ws?pollingID=b1", j( "{'event':'meetup.getteamsandchannels'}" ).getBytes(), "application/json" );
            String events = send( base, BOB, BOB, "POST", "/ws?pollingID=b1", body.getBytes(), "application/json" ).text();
            assertTrue( events.contains( "\"text\":\"keep me\"" ), events );
        }
        finally
        {
            // The child is stopped in finally, so a failed assertion does not leave it running.
            started.destroy();
        }
    }
}
