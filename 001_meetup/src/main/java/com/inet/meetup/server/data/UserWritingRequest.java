package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

/**
 * The client sends the information if a user writes a message, but did not sending the message to the server.
 */
@JsonData
public class UserWritingRequest {

    /**
     * Primitive, so an omitted value reads as false.
     */
    private boolean writing;

    private UserWritingRequest() {
        // for json
    }

    /**
     * Gets the writing state of the current user
     *
     * @return boolean writing
     */
    public boolean isWriting() {
        return writing;
    }
}
