/* Stand-in of the host platform: builds a search command from a text query "tag name:phrase". */
package com.inet.search.command;

import com.inet.search.index.IndexSearchEngine;
import com.inet.config.structure.model.LocalizedKey;

/**
 * Builds a search for a phrase contained in one tag; the query names the tag by its display name.
 */
public class TextSearchCommandBuilder
{
    private final IndexSearchEngine<?> engine;

    private final String query;

    /**
     * @param engine the engine the search is for
     * @param query "tag display name:phrase", or a phrase for the engine's first tag
     */
    public TextSearchCommandBuilder( IndexSearchEngine<?> engine, String query )
    {
        this.engine = engine;
        this.query = query;
    }

    /**
     * @return the search command
     */
    public SearchCommand build()
    {
        LocalizedKey tag = engine.getTags().get( 0 );
        String phrase = query;
        int colon = query.indexOf( ':' );
        if( colon >= 0 )
        {
            for( LocalizedKey t : engine.getTags() )
            {
                if( t.getDisplayName().equalsIgnoreCase( query.substring( 0, colon ) ) )
                {
                    tag = t;
                    phrase = query.substring( colon + 1 );
                }
            }
        }
        return new SearchCommand( new SearchCondition( tag.getKey(), SearchCondition.SearchTermOperator.Contains, phrase.trim() ) );
    }
}
