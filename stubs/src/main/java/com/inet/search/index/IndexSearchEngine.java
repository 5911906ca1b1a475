/* Stand-in of the host platform: a search engine over the records of one kind (users or groups). */
package com.inet.search.index;

import com.inet.config.structure.model.LocalizedKey;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchExpression;

import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Searches records by their tags.
 * @param <ID> the type of the record ids
 */
public class IndexSearchEngine<ID>
{
    private final List<LocalizedKey> tags;

    private final BiFunction<SearchExpression, Integer, Set<ID>> search;

    /**
     * @param tags the tags, the default first
     * @param search evaluates an expression over the records, up to a limit
     */
    public IndexSearchEngine( List<LocalizedKey> tags, BiFunction<SearchExpression, Integer, Set<ID>> search )
    {
        this.tags = tags;
        this.search = search;
    }

    /**
     * @param key a tag key
     * @return the tag, or null
     */
    public LocalizedKey getTag( String key )
    {
        return tags.stream().filter( t -> t.getKey().equals( key ) ).findFirst().orElse( null );
    }

    /**
     * @return the tags
     */
    public List<LocalizedKey> getTags()
    {
        return tags;
    }

    /**
     * @param cmd a search
     * @return the ids of the matching records
     */
    public Set<ID> simpleSearch( SearchCommand cmd )
    {
        return search.apply( cmd.getSearchExpression(), cmd.getResultLimit() );
    }
}
