/* Stand-in of the host platform: formats the answer of a bot command for the chat it came from. */
package com.inet.collaboration.bot;

import java.util.List;

/**
 * Receives the answer of a bot command.
 */
public interface BotResponseFormatter
{
    /**
     * Answers with a plain text.
     * @param text the text
     */
    void formatResponse( String text );

    /**
     * Answers with a card.
     * @param title the title
     * @param authorName the author
     * @param fieldData the fields
     */
    void formatResponse( String title, String authorName, List<BotResponseField> fieldData );

    /**
     * A labelled field of a card.
     */
    class BotResponseField
    {
        private final String label;

        private final BotResponseValue value;

        /**
         * Creates a field.
         * @param label the label
         * @param value the value
         */
        public BotResponseField( String label, BotResponseValue value )
        {
            this.label = label;
            this.value = value;
        }

        /**
         * @return the label
         */
        public String getLabel()
        {
            return label;
        }

        /**
         * @return the value
         */
        public BotResponseValue getValue()
        {
            return value;
        }
    }

    /**
     * A text value of a field.
     */
    class BotResponseValue
    {
        private final String value;

        /**
         * Creates a value.
         * @param value the text
         */
        public BotResponseValue( String value )
        {
            this.value = value;
        }

        /**
         * @return the text
         */
        public String getStringValue()
        {
            return value;
        }
    }

    /**
     * A value that links to a URL.
     */
    class BotResponseLinkValue extends BotResponseValue
    {
        private final String url;

        /**
         * Creates a link value.
         * @param value the text
         * @param url the target
         */
        public BotResponseLinkValue( String value, String url )
        {
            super( value );
            this.url = url;
        }

        /**
         * @return the target
         */
        public String getURL()
        {
            return url;
        }
    }
}
