/* Stand-in of the host platform: the description of the running application. */
package com.inet.plugin;

import com.inet.shared.utils.Version;

/**
 * The application.
 */
public class ApplicationDescription
{
    private final Version version;

    /**
     * @param version the version of the application
     */
    public ApplicationDescription( Version version )
    {
        this.version = version;
    }

    /**
     * @return the version of the application
     */
    public Version getVersion()
    {
        return version;
    }
}
