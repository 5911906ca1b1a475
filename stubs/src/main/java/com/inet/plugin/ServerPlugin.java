/* Stand-in of the host platform: a plug-in of the server. */
package com.inet.plugin;

/**
 * A server plug-in; the host calls registerHelp, registerExtension and init when it loads it.
 */
public interface ServerPlugin
{
    /**
     * @param container where the help providers go
     */
    void registerHelp( HelpProviderContainer container );

    /**
     * @param spm where the extensions go
     */
    void registerExtension( ServerPluginManager spm );

    /**
     * @param spm the plug-in manager
     */
    void init( ServerPluginManager spm );

    /**
     * Resets the plug-in.
     */
    void reset();

    /**
     * Restarts the plug-in.
     */
    void restart();
}
