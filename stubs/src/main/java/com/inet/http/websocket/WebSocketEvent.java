/* Stand-in of the host platform: a web-socket event the client sends, dispatched by name. */
package com.inet.http.websocket;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A client event, handled with its data read into T.
 * @param <T> the type of the data
 */
public abstract class WebSocketEvent<T>
{
    /**
     * @return the name the client sends
     */
    public abstract String getEventName();

    /**
     * Handles the event.
     * @param eventHandler the handler that sends events back
     * @param connection the connection it came on
     * @param data the data, read into T; null for Void
     * @throws IOException on errors
     */
    public abstract void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException;

    /**
     * @return T, the type the data is read into
     */
    public Type getDataType()
    {
        return ( (ParameterizedType)getClass().getGenericSuperclass() ).getActualTypeArguments()[0];
    }
}
