/* Stand-in of the host platform: a LESS file a plug-in adds to a theme. */
package com.inet.shared.plugins.theme.server;

import java.net.URL;

/**
 * A LESS file of a theme.
 */
public class ThemeResource
{
    private final String pluginId;

    private final URL lessFile;

    /**
     * @param pluginId the plug-in whose theme it extends
     * @param lessFile the LESS file
     */
    public ThemeResource( String pluginId, URL lessFile )
    {
        this.pluginId = pluginId;
        this.lessFile = lessFile;
    }

    @Override
    public String toString()
    {
        return pluginId + ": " + lessFile;
    }
}
