package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Request sent by the client to get the online status of a user
 */
@JsonData
public class GetUserOnlineStatusRequest {

    /**
     * Filled only from the request JSON. It is null when the client sends no user id.
     */
    private GUID userId;

    /**
     * Gets the user ID.
     *
     * @return GUID of the user
     */
    public GUID getUserId() {
        return userId;
    }

}
