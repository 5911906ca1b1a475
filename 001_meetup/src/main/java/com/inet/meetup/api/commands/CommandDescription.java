package com.inet.meetup.api.commands;

import com.inet.annotations.InternalApi;

/**
 * Describes a command that is offered to the user: the command without the leading "/" and its help text.
 */
@InternalApi
public class CommandDescription
{
    private final String command;

    private final String helpText;

    /**
     * Creates a new instance.
     * 
     * @param command the command without the leading "/", may end with a parameter placeholder like "&lt;name&gt;"
     * @param helpText the help text, markdown
     */
    public CommandDescription( String command, String helpText )
    {
        this.command = command;
        this.helpText = helpText;
    }

    /**
     * @return the command without the leading "/"
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * @return the help text, markdown
     */
    public String getHelpText()
    {
        return helpText;
    }
}
