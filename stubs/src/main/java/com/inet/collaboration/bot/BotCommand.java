/* Stand-in of the host platform: a command of the collaboration bots. */
package com.inet.collaboration.bot;

import java.util.List;

/**
 * A bot command that answers chat messages it can handle.
 */
public interface BotCommand
{
    /**
     * Whether this command handles the text.
     * @param text the command text, without the leading "/"
     * @return true if it does
     */
    boolean canHandle( String text );

    /**
     * Answers the text through the formatter.
     * @param text the command text
     * @param formatter where the answer goes
     */
    void respondToCommand( String text, BotResponseFormatter formatter );

    /**
     * @return the syntax examples, each one command
     */
    List<String> getSyntaxExamples();

    /**
     * @return the help text, markdown
     */
    String getHelpDescription();
}
