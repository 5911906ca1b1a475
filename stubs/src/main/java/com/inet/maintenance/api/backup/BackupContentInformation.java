/* Stand-in of the host platform: the details each task gives about its part of a backup. */
package com.inet.maintenance.api.backup;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The details of the tasks of a backup.
 */
public class BackupContentInformation
{
    private final Map<String, List<String>> details = new TreeMap<>();

    /**
     * @param taskKey the task
     * @param details its details, replacing earlier ones
     */
    public void putTaskDetails( String taskKey, List<String> details )
    {
        this.details.put( taskKey, details );
    }

    /**
     * @return the details by task key
     */
    public Map<String, List<String>> getDetails()
    {
        return details;
    }
}
