package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Contains the status of a user in MeetUp
 */
@JsonData
public class UserStatus
{
    private GUID id;

    private OnlineStatus status;

    private String customStatus;

    private UserStatus()
    {

    }

    /**
     * @param id the user's id
     * @param status the status of the user
     * @param customStatus a free text string
     */
    public UserStatus( GUID id, OnlineStatus status, String customStatus )
    {
        super();
        this.id = id;
        // Only the status can change later through setStatus; id and customStatus stay fixed after
        // construction.
        this.status = status;
        this.customStatus = customStatus;
    }

    /**
     * Get the id of the user.
     * 
     * @return user's id
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * Get the current status.
     * 
     * @return the status
     */
    public OnlineStatus getStatus()
    {
        return status;
    }

    /**
     * Gets the custom status the user set.
     * 
     * @return the string
     */
    public String getCustomStatus()
    {
        return customStatus;
    }

    /**
     * Set the status to indicate that the user is online or offline.
     * 
     * @param status the status to set
     */
    public void setStatus( OnlineStatus status )
    {
        // Changes only the status; the custom status text is kept.
        this.status = status;
    }
}
