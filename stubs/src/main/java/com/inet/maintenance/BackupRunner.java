/* Stand-in of the host platform: the maintenance runner for backups and restores of the registered tasks. */
package com.inet.maintenance;

import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPluginManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the registered backup tasks into a folder under backups/ of the data folder, and restores from one.
 */
public class BackupRunner
{
    /**
     * Backs every task up into a new folder.
     * @return the folder name, the details of each task and the progress of each task
     * @throws Throwable from a task
     */
    public static Map<String, Object> backup() throws Throwable
    {
        String name = new SimpleDateFormat( "yyyyMMdd-HHmmss-SSS" ).format( new Date() );
        Path folder = backupsFolder().resolve( name );
        Files.createDirectories( folder );
        BackupContentInformation info = new BackupContentInformation();
        Map<String, Integer> progress = new LinkedHashMap<>();
        for( BackupTask task : ServerPluginManager.getInstance().get( BackupTask.class ) )
        {
            ProgressUpdater updater = new ProgressUpdater();
            task.execute( folder, new BackupRunningStatus(), info, updater );
            progress.put( task.getKey(), updater.getProgress() );
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put( "folder", name );
        result.put( "details", info.getDetails() );
        result.put( "progress", progress );
        return result;
    }

    /**
     * Restores every task from a backup folder.
     * @param name the folder name under backups/
     * @return the folder name and the progress of each task, or null if there is no such folder
     * @throws Throwable from a task
     */
    public static Map<String, Object> restore( String name ) throws Throwable
    {
        Path folder = backupsFolder().resolve( name ).normalize();
        if( !folder.getParent().equals( backupsFolder() ) || !Files.isDirectory( folder ) )
        {
            return null;
        }
        Map<String, Integer> progress = new LinkedHashMap<>();
        for( BackupTask task : ServerPluginManager.getInstance().get( BackupTask.class ) )
        {
            ProgressUpdater updater = new ProgressUpdater();
            task.restore( folder, new BackupRunningStatus(), updater );
            progress.put( task.getKey(), updater.getProgress() );
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put( "folder", name );
        result.put( "progress", progress );
        return result;
    }

    private static Path backupsFolder()
    {
        return Persistence.getInstance().getFolder().resolve( "backups" ).toAbsolutePath().normalize();
    }
}
