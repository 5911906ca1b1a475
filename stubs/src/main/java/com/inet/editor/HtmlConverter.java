/* Stand-in of the host platform: HTML to plain text, through jsoup. */
package com.inet.editor;

import org.jsoup.Jsoup;

/**
 * Converts HTML.
 */
public class HtmlConverter
{
    /**
     * Returns the text of an HTML fragment.
     * @param html the HTML, may be null
     * @return the plain text, empty for null
     */
    public static String html2text( String html )
    {
        return html == null ? "" : Jsoup.parse( html ).text();
    }
}
