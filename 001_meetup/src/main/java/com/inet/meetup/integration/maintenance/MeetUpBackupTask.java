/*
 * Backs up and restores MeetUp's persisted data as one zip archive. execute zips the 'meetup'
 * folder of the persistence layer into meetup.zip inside the backup folder. While it runs, it
 * reports the file count as task details and the percentage to the progress updater. restore
 * extracts that same zip back into the same persistence folder. The key from getKey names the task
 * details entry, and the supported data versions are just the version of the running application.
 */
package com.inet.meetup.integration.maintenance;

import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupHelper;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.FileProgress;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation with several methods needed by the manager to create a backup of the {@link MeetUpServerPlugin},
 * to show details about it and to restore it
 *
 */
public class MeetUpBackupTask implements BackupTask
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey()
    {
        // Also used as the key under which execute stores its progress detail.
        return "meetup";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return MeetUpServerPlugin.MSG_INTEGRATION.getMsg( "meetup.integration.maintenance.backup.task.title" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return MeetUpServerPlugin.MSG_INTEGRATION.getMsg( "meetup.integration.maintenance.backup.task.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getIconURL()
    {
        return MeetUpBackupTask.class.getResource( "/com/inet/meetup/images/meetup_32.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute( Path backupFolder,
                         BackupRunningStatus runningStatus,
                         BackupContentInformation contentInformation,
                         ProgressUpdater progressUpdater ) throws Throwable
    {
        BackupHelper backupHelper = new BackupHelper();

        Persistence persistence = Persistence.getInstance();
        // The folder name and archive name match those used in restore, which reads meetup.zip
        // back into the same persistence folder.
        backupHelper.createZipFromFolderContent( persistence.resolve( "meetup" ), backupFolder.resolve( "meetup.zip" ),
                                                 new FileProgress()
                                                 {

                                                     @Override
                                                     public void progressUpdate( int progress, int fileCount )
                                                     {
                                                         // The detail message is rebuilt with the current
                                                         // file count on each progress callback.
                                                         String detail = MeetUpServerPlugin.MSG_INTEGRATION.getMsg( "meetup.integration.maintenance.backup.task.detail",
                                                                                                                    fileCount );
                                                         // Each callback puts a fresh one-element list with
                                                         // the latest message under this task's key; the
                                                         // double-brace initializer creates an anonymous
                                                         // ArrayList subclass holding that one entry.
                                                         contentInformation.putTaskDetails( getKey(), new ArrayList<String>()
                                                         {
                                                             {
                                                                 add( detail );
                                                             }
                                                         } );
                                                         progressUpdater.updateProgress( progress );
                                                     }
                                                 } );
        // Completion is reported once zipping returns, whatever value the helper reported last.
        progressUpdater.updateProgress( 100 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore( Path backupFolder, BackupRunningStatus runningStatus, ProgressUpdater progressUpdater )
                    throws Throwable
    {
        BackupHelper backupHelper = new BackupHelper();
        Persistence persistence = Persistence.getInstance();
        // Extracts the archive written by execute into the same persistence folder; only the
        // percentage is forwarded here, and the file count is ignored.
        backupHelper.extractZipIntoFolder( backupFolder.resolve( "meetup.zip" ), persistence.resolve( "meetup" ), false,
                                           new FileProgress()
                                           {

                                               @Override
                                               public void progressUpdate( int progress, int fileCount )
                                               {
                                                   progressUpdater.updateProgress( progress );
                                               }
                                           } );
        progressUpdater.updateProgress( 100 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Version> getSupportedDataVersions()
    {
        HashSet<Version> versions = new HashSet<>();
        // The set holds a single entry, the version of the currently running application.
        versions.add( ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class ).getVersion() );
        return versions;
    }
}
