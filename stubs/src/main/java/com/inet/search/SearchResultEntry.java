/* Stand-in of the host platform: one entry of a search result. */
package com.inet.search;

/**
 * An entry found.
 */
public class SearchResultEntry
{
    private final Object id;

    /**
     * @param id the id of the record
     */
    public SearchResultEntry( Object id )
    {
        this.id = id;
    }

    /**
     * @return the id of the record
     */
    public Object getId()
    {
        return id;
    }
}
