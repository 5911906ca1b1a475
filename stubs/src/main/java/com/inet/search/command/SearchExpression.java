/* Stand-in of the host platform: a condition of a search. */
package com.inet.search.command;

import java.util.Collection;
import java.util.function.Function;

/**
 * A search condition over records that have an id and values per tag.
 */
public interface SearchExpression
{
    /**
     * @param id the id of the record
     * @param tagValues the values of the record for a tag key
     * @return whether the record matches
     */
    boolean matches( Object id, Function<String, Collection<String>> tagValues );
}
