/* Stand-in of the host platform: hands out loggers. */
package com.inet.logging;

/**
 * Hands out loggers.
 */
public class LogManager
{
    /**
     * @param name the name of the logger
     * @return a logger writing to standard error
     */
    public static Logger getLogger( String name )
    {
        return new Logger( name );
    }
}
