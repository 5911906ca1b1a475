/* Stand-in of the host platform: a module of the web GUI with its icons. */
package com.inet.remote.gui;

import java.net.URL;

/**
 * A module of the web GUI.
 */
public abstract class AngularModule implements IModule
{
    /**
     * @param size the size in pixels
     * @return the icon of that size
     */
    public abstract URL getBigIconUrl( int size );

    /**
     * @return whether the module is internal
     */
    public abstract boolean isInternal();
}
