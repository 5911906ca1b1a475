package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

/**
 * Request sent by the client when the user enters a command.
 */
@JsonData
public class CommandsRequest {

    /**
     * Set only by deserialization. It is null when the client sends no phrase.
     */
    private String phrase;

    private CommandsRequest() {
        // for json
    }

    /**
     * Gets the phrase to search for
     *
     * @return String phrase
     */
    public String getPhrase() {
        return phrase;
    }

}
