/* Stand-in of the host platform: receives the progress of zipping or unzipping files. */
package com.inet.maintenance.api.backup;

/**
 * Progress of a file operation.
 */
public interface FileProgress
{
    /**
     * @param progress percent done
     * @param fileCount the files handled so far
     */
    void progressUpdate( int progress, int fileCount );
}
