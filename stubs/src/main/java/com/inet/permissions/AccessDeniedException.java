/* Stand-in of the host platform: thrown when the current user may not do something. */
package com.inet.permissions;

/**
 * Access denied, for example because no user is signed in.
 */
public class AccessDeniedException extends RuntimeException
{
    /**
     * Creates the exception.
     */
    public AccessDeniedException()
    {
        super( "Access denied" );
    }
}
