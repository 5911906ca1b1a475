package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response sent to the client when the user enters a command.
 */
@JsonData
public class CommandsResponse {

    private List<CommandSuggestion> suggestions;

    /**
     * Create a new instance of CommandResponse.
     *
     * @param suggestions List of CommandSuggestions.
     */
    public CommandsResponse( List<CommandSuggestion> suggestions ) {
        // The list is stored as passed, not copied. Later changes by the caller are visible in
        // this response.
        this.suggestions = suggestions;
    }
}
