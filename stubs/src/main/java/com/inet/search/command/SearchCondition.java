/* Stand-in of the host platform: a condition on one tag of a search. */
package com.inet.search.command;

import java.util.Collection;
import java.util.Locale;
import java.util.function.Function;

/**
 * A condition on the values of one tag, case-insensitive; IN matches the ids of the records in a set.
 */
public class SearchCondition implements SearchExpression
{
    /** The operators */
    public enum SearchTermOperator
    {
        /** a value equals the term */
        Equals,
        /** a value contains the term */
        Contains,
        /** a value starts with the term */
        StartsWith,
        /** the id of the record is in the given set */
        IN
    }

    private final String tag;

    private final SearchTermOperator op;

    private final Object value;

    /**
     * @param tag the tag key
     * @param op the operator
     * @param value the term: a String, a Permission, or a set of ids for IN
     */
    public SearchCondition( String tag, SearchTermOperator op, Object value )
    {
        this.tag = tag;
        this.op = op;
        this.value = value;
    }

    /**
     * @param tag the tag key
     * @param op the operator
     * @param value the term
     * @param flag whether the term is a whole phrase
     */
    public SearchCondition( String tag, SearchTermOperator op, String value, boolean flag )
    {
        this( tag, op, value );
    }

    @Override
    public boolean matches( Object id, Function<String, Collection<String>> tagValues )
    {
        if( op == SearchTermOperator.IN )
        {
            return ( (Collection<?>)value ).contains( id );
        }
        String term = value == null ? "" : value.toString().toLowerCase( Locale.ROOT );
        for( String v : tagValues.apply( tag ) )
        {
            String s = v == null ? "" : v.toLowerCase( Locale.ROOT );
            if( op == SearchTermOperator.Equals ? s.equals( term ) : op == SearchTermOperator.Contains ? s.contains( term ) : s.startsWith( term ) )
            {
                return true;
            }
        }
        return false;
    }
}
