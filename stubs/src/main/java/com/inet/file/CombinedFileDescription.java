/* Stand-in of the host platform: registers a combined file under a plug-in's file name. */
package com.inet.file;

/**
 * A combined file served as a file of a plug-in; files of the same name are merged in priority order.
 */
public class CombinedFileDescription
{
    private final String pluginId;

    private final int priority;

    private final String fileName;

    private final FileCombiner.CombinedFile file;

    /**
     * Creates a description with the default priority 100.
     * @param pluginId the plug-in that serves the file
     * @param fileName the file name
     * @param file the content
     */
    public CombinedFileDescription( String pluginId, String fileName, FileCombiner.CombinedFile file )
    {
        this( pluginId, 100, fileName, file );
    }

    /**
     * Creates a description.
     * @param pluginId the plug-in that serves the file
     * @param priority lower comes first when merged
     * @param fileName the file name
     * @param file the content
     */
    public CombinedFileDescription( String pluginId, int priority, String fileName, FileCombiner.CombinedFile file )
    {
        this.pluginId = pluginId;
        this.priority = priority;
        this.fileName = fileName;
        this.file = file;
    }

    /**
     * @return the plug-in id
     */
    public String getPluginId()
    {
        return pluginId;
    }

    /**
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @return the file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * @return the content
     */
    public FileCombiner.CombinedFile getFile()
    {
        return file;
    }
}
