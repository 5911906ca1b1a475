/* Stand-in of the host platform: the result of a search. */
package com.inet.search;

import java.util.List;

/**
 * The entries found.
 */
public class SearchResult
{
    private final List<SearchResultEntry> entries;

    /**
     * @param entries the entries found
     */
    public SearchResult( List<SearchResultEntry> entries )
    {
        this.entries = entries;
    }

    /**
     * @return the entries found
     */
    public List<SearchResultEntry> getEntries()
    {
        return entries;
    }
}
