package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;

/**
 * The possible online states a user can have
 */
@JsonData
public enum OnlineStatus
{
    /**
     * The user is offline
     */
    offline,
    /**
     * The user is connected and ready
     */
    online,
    /**
     * The user is connected but away from computer
     */
    away,
    /**
     * The user is connected, but do not disturb
     */
    dnd,
    /**
     * The user is connected, but looks offline
     */
    invisible;
}
