package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

/**
 * Returns a suggestion for a mentions auto-completion
 */
@JsonData
public class MentionSuggestion {

    /**
     * type tells which kind of object this id refers to. type has no getter.
     */
    private String id;

    private String displayName;

    private SuggestionType type;

    /**
     * Type of the mentioned object.
     */
    public enum SuggestionType {
        user,
        group,
        /**
         * Constant names are lowercase, unlike usual Java enum style. Renaming them changes the
         * names this enum exposes.
         */
        channel
    }

    /**
     * Creates a new instance of MentionSuggestion.
     *
     * @param id the ID of a user, group or channel.
     * @param displayName display name of a user, group or channel
     * @param type type of the mentioned object
     */
    public MentionSuggestion( String id, String displayName, SuggestionType type ) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
    }

    /**
     * Gets the display name of the user, group or channel
     *
     * @return String name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the ID of the user, group or channel
     *
     * @return String id
     */
    public String getId() {
        return id;
    }
}
