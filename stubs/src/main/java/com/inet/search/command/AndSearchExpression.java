/* Stand-in of the host platform: the conditions of a search command, all of which must match. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Matches when every expression matches.
 */
public class AndSearchExpression implements SearchExpression
{
    private final List<SearchExpression> expressions = new ArrayList<>();

    /**
     * @param e an expression that must match too
     */
    public void add( SearchExpression e )
    {
        expressions.add( e );
    }

    @Override
    public boolean matches( Object id, Function<String, Collection<String>> tagValues )
    {
        return expressions.stream().allMatch( e -> e.matches( id, tagValues ) );
    }
}
