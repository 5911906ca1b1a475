/* Stand-in of the host platform: listens for web-socket connections opening and closing. */
package com.inet.http.websocket;

/**
 * Listens for web-socket connections.
 */
public interface WebSocketConnectionListener
{
    /**
     * @param clientId the polling id of the connection
     */
    void connectionOpened( String clientId );

    /**
     * @param clientId the polling id of the connection
     */
    void connectionClosed( String clientId );
}
