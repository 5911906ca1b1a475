/* Stand-in of the host platform: an error whose message is shown to the client. */
package com.inet.http;

/**
 * An error whose message is shown to the client.
 */
public class ClientMessageException extends RuntimeException
{
    /**
     * @param message the message for the client
     */
    public ClientMessageException( String message )
    {
        super( message );
    }
}
