/* Stand-in of the host platform: a task that backs up and restores a part of the data. */
package com.inet.maintenance.api.backup;

import com.inet.shared.utils.Version;

import java.net.URL;
import java.nio.file.Path;
import java.util.Set;

/**
 * A part of a backup.
 */
public interface BackupTask
{
    /**
     * @return the key of the task
     */
    String getKey();

    /**
     * @return the title
     */
    String getTitle();

    /**
     * @return the description
     */
    String getDescription();

    /**
     * @return the icon
     */
    URL getIconURL();

    /**
     * Writes this part into the backup folder.
     * @param backupFolder the folder of the backup
     * @param runningStatus the state of the run
     * @param contentInformation collects the details of each task
     * @param progressUpdater receives the progress
     * @throws Throwable on any error
     */
    void execute( Path backupFolder, BackupRunningStatus runningStatus, BackupContentInformation contentInformation, ProgressUpdater progressUpdater ) throws Throwable;

    /**
     * Restores this part from the backup folder.
     * @param backupFolder the folder of the backup
     * @param runningStatus the state of the run
     * @param progressUpdater receives the progress
     * @throws Throwable on any error
     */
    void restore( Path backupFolder, BackupRunningStatus runningStatus, ProgressUpdater progressUpdater ) throws Throwable;

    /**
     * @return the data versions this task can restore
     */
    Set<Version> getSupportedDataVersions();
}
