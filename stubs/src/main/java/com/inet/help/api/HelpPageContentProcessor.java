/* Stand-in of the host platform: processors that rewrite help pages before they are served. */
package com.inet.help.api;

import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpPage;

import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;

/**
 * Rewrites a parsed help page before it is served.
 */
public interface HelpPageContentProcessor
{
    /**
     * Processes a help page.
     * @param helpKey the key of the page
     * @param helpPage the parsed page, changed in place
     * @param helpNavigation the navigation entries
     * @param locale the locale of the page
     */
    void process( String helpKey, Document helpPage, List<HelpPage> helpNavigation, Locale locale );

    /**
     * Registers a processor; it runs over every help page served.
     * @param processor the processor
     */
    static void register( HelpPageContentProcessor processor )
    {
        ServerPluginManager.getInstance().register( HelpPageContentProcessor.class, processor );
    }
}
