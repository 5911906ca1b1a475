/* Stand-in of the host platform: the state of a running backup or restore. */
package com.inet.maintenance.api.backup;

/**
 * The state of a running backup or restore.
 */
public class BackupRunningStatus
{
}
