/* Stand-in of the host platform: a notification for a user. */
package com.inet.notification;

/**
 * A notification: title, message, target URL and grouping key.
 */
public class Notification
{
    private final String title;

    private final String message;

    private String targetUrl;

    private String groupingKey;

    /**
     * @param title the title
     * @param message the message
     */
    public Notification( String title, String message )
    {
        this.title = title;
        this.message = message;
    }

    /**
     * @param url the URL the notification leads to
     */
    public void setTargetUrl( String url )
    {
        this.targetUrl = url;
    }

    /**
     * @param key the key notifications are grouped by
     */
    public void setGroupingKey( String key )
    {
        this.groupingKey = key;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return the URL the notification leads to
     */
    public String getTargetUrl()
    {
        return targetUrl;
    }

    /**
     * @return the key notifications are grouped by
     */
    public String getGroupingKey()
    {
        return groupingKey;
    }

    @Override
    public String toString()
    {
        return title + ": " + message + " (" + groupingKey + ", " + targetUrl + ")";
    }
}
