/* Stand-in of the host platform: rethrows any throwable without declaring it. */
package com.inet.error;

/**
 * Error helpers.
 */
public class ErrorCode
{
    /**
     * Throws the throwable as it is, also a checked one, without declaring it.
     * @param t the throwable
     */
    public static void throwAny( Throwable t )
    {
        ErrorCode.<RuntimeException> sneaky( t );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> void sneaky( Throwable t ) throws T
    {
        throw (T)t;
    }
}
