/* Stand-in of the host platform: identifies a search (for caching and paging). */
package com.inet.search.command;

/**
 * The id of a search.
 */
public class SearchID
{
    private final Object id;

    /**
     * @param id a message id or a client id
     */
    public SearchID( Object id )
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return String.valueOf( id );
    }
}
