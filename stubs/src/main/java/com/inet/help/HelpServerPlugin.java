/* Stand-in of the host platform: the help plug-in's logger. */
package com.inet.help;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

/**
 * The help plug-in.
 */
public class HelpServerPlugin
{
    /** Logger of the help */
    public static final Logger LOGGER = LogManager.getLogger( "Help" );
}
