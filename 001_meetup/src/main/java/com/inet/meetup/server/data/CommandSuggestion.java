package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

/**
 * Returns a suggestion to complete a command
 */
@JsonData
public class CommandSuggestion {

    private String command;

    /**
     * Text placed after the command, standing for its parameters.
     */
    private String commandSuffix;

    private String helpText;

    /**
     * Creates a new instance of CommandSuggestion.
     *
     * @param command the command
     * @param commandSuffix suffix behind the phrase for the parameters
     * @param helpText help text
     */
    public CommandSuggestion( String command, String commandSuffix, String helpText ) {
        // All three values are fixed at construction and stored as given, nulls included.
        this.command = command;
        this.commandSuffix = commandSuffix;
        this.helpText = helpText;
    }

    /**
     * Gets the command
     *
     * @return String command
     */
    public String getCommand() {
        return command;
    }

    /**
     * Gets the command suffix
     *
     * @return String command suffix
     */
    public String getCommandSuffix() {
        return commandSuffix;
    }

    /**
     * Gets the help text
     *
     * @return String help text
     */
    public String getHelpText() {
        return helpText;
    }
}
