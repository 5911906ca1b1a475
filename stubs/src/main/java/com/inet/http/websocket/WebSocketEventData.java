/* Stand-in of the host platform: an event sent to a client. */
package com.inet.http.websocket;

/**
 * An event name and its data.
 */
public class WebSocketEventData
{
    private final String event;

    private final Object data;

    /**
     * @param eventName the name of the event
     * @param data the data, any JSON serializable value
     */
    public WebSocketEventData( String eventName, Object data )
    {
        this.event = eventName;
        this.data = data;
    }

    /**
     * @return the name of the event
     */
    public String getEvent()
    {
        return event;
    }

    /**
     * @return the data
     */
    public Object getData()
    {
        return data;
    }
}
