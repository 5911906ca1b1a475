/* Stand-in of the host platform: keeps the progress of a backup task. */
package com.inet.maintenance.api.backup;

/**
 * The progress of a task.
 */
public class ProgressUpdater
{
    private int progress;

    /**
     * @param percent 0 to 100
     */
    public void updateProgress( int percent )
    {
        progress = percent;
    }

    /**
     * @return the last progress, 0 to 100
     */
    public int getProgress()
    {
        return progress;
    }
}
