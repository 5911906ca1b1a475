/* Stand-in of the host platform: delivers notifications by keeping them per user and logging them. */
package com.inet.notification;

import com.inet.id.GUID;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the notifications of each user.
 */
public class NotificationManager
{
    private static final NotificationManager INSTANCE = new NotificationManager();

    private static final Logger LOGGER = LogManager.getLogger( "Notifications" );

    private final Map<GUID, List<Notification>> notifications = new ConcurrentHashMap<>();

    /**
     * @return the singleton
     */
    public static NotificationManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Delivers a notification to a user.
     * @param userId the user
     * @param notification the notification
     */
    public void sendNotification( GUID userId, Notification notification )
    {
        notifications.computeIfAbsent( userId, id -> new CopyOnWriteArrayList<>() ).add( notification );
        LOGGER.info( "to " + userId + ": " + notification );
    }

    /**
     * @param userId the user
     * @return the notifications of the user, oldest first
     */
    public List<Notification> getNotifications( GUID userId )
    {
        return new ArrayList<>( notifications.getOrDefault( userId, List.of() ) );
    }
}
