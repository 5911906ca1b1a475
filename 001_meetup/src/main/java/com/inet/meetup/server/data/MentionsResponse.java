package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response sent to the client when the user mentions someone or something.
 */
@JsonData
public class MentionsResponse {

    private List<MentionSuggestion> suggestions;

    /**
     * Create a new instance of MentionsResponse.
     *
     * @param suggestions List of MentionSuggestions.
     */
    public MentionsResponse( List<MentionSuggestion> suggestions ) {
        // The list is stored as passed, not copied. Later changes by the caller are visible in
        // this response.
        this.suggestions = suggestions;
    }
}
