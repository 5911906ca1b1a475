/* Stand-in of the host platform: a search with its conditions and result limit. */
package com.inet.search.command;

/**
 * A search: its conditions (all must match), its id and its result limit.
 */
public class SearchCommand
{
    private final AndSearchExpression expression = new AndSearchExpression();

    private SearchID id;

    private int resultLimit = Integer.MAX_VALUE;

    /**
     * @param e the first condition
     */
    public SearchCommand( SearchExpression e )
    {
        expression.add( e );
    }

    /**
     * @return the conditions, to which more can be added
     */
    public AndSearchExpression getSearchExpression()
    {
        return expression;
    }

    /**
     * @param id the id of the search
     */
    public void setID( SearchID id )
    {
        this.id = id;
    }

    /**
     * @param max the most results
     */
    public void setResultLimit( int max )
    {
        this.resultLimit = max;
    }

    /**
     * @return the most results
     */
    public int getResultLimit()
    {
        return resultLimit;
    }
}
