/* Stand-in of the host platform: a logger writing to standard error. */
package com.inet.logging;

/**
 * Writes log lines to standard error.
 */
public class Logger
{
    private final String name;

    Logger( String name )
    {
        this.name = name;
    }

    /**
     * @param msg an information
     */
    public void info( String msg )
    {
        System.err.println( "[" + name + "] " + msg );
    }

    /**
     * @param msg an error message
     */
    public void error( String msg )
    {
        System.err.println( "[" + name + "] ERROR " + msg );
    }

    /**
     * @param t an error
     */
    public void error( Throwable t )
    {
        System.err.print( "[" + name + "] ERROR " );
        t.printStackTrace();
    }
}
