/* Stand-in of the host platform: markdown to HTML through commonmark. */
package com.inet.lib.util;

import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Markdown functions.
 */
public class SimpleMarkDownFunctions
{
    private static final Parser PARSER = Parser.builder().build();

    private static final HtmlRenderer RENDERER = HtmlRenderer.builder().escapeHtml( true ).build();

    /**
     * Converts markdown to HTML; HTML in the text is escaped, and a text of one paragraph gives its content without
     * the paragraph element.
     * @param markdown the text, may be null
     * @return the HTML, null for null
     */
    public static String convertToHtml( String markdown )
    {
        if( markdown == null )
        {
            return null;
        }
        Node document = PARSER.parse( markdown );
        Node first = document.getFirstChild();
        if( first instanceof Paragraph && first.getNext() == null )
        {
            StringBuilder html = new StringBuilder();
            for( Node child = first.getFirstChild(); child != null; child = child.getNext() )
            {
                html.append( RENDERER.render( child ) );
            }
            return html.toString();
        }
        return RENDERER.render( document ).trim();
    }
}
