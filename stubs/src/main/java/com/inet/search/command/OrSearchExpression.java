/* Stand-in of the host platform: expressions of which one must match. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Matches when any of its expressions matches, or when it has none.
 */
public class OrSearchExpression implements SearchExpression
{
    private final List<SearchExpression> expressions = new ArrayList<>();

    /**
     * @param e an alternative
     */
    public void add( SearchExpression e )
    {
        expressions.add( e );
    }

    @Override
    public boolean matches( Object id, Function<String, Collection<String>> tagValues )
    {
        return expressions.isEmpty() || expressions.stream().anyMatch( e -> e.matches( id, tagValues ) );
    }
}
