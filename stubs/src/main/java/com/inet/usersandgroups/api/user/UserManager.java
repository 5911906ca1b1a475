/* Stand-in of the host platform: the user accounts of the users file and the current user of the thread. */
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.usersandgroups.UserDirectory;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The user accounts.
 */
public class UserManager
{
    static final ThreadLocal<GUID> CURRENT_USER = new ThreadLocal<>();

    private static final UserManager INSTANCE = new UserManager();

    /**
     * @return the singleton
     */
    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the id of the user the current thread runs as, or null
     */
    public GUID getCurrentUserAccountID()
    {
        return CURRENT_USER.get();
    }

    /**
     * @return the user the current thread runs as, or null
     */
    public UserAccount getCurrentUserAccount()
    {
        GUID id = getCurrentUserAccountID();
        return id == null ? null : getUserAccount( id );
    }

    /**
     * @param id an id
     * @return the account, or null if unknown
     */
    public UserAccount getUserAccount( GUID id )
    {
        UserDirectory.User user = UserDirectory.get().user( id );
        return user == null ? null : new UserAccount( user );
    }

    /**
     * @return the ids of all accounts
     */
    public Iterator<GUID> getIteratorOverUserAccountIDs()
    {
        return UserDirectory.get().users().stream().map( u -> GUID.valueOf( u.id ) ).collect( Collectors.toList() ).iterator();
    }

    /**
     * Searches the accounts whose display name contains the phrase and that match all conditions.
     * @param phrase a phrase, "" for all
     * @param conditions the conditions
     * @param sort not used
     * @param maxResults the most results
     * @param id the id of the search
     * @return the accounts found, by display name
     */
    public SearchResult search( String phrase, List<? extends SearchExpression> conditions, List<?> sort, int maxResults, SearchID id )
    {
        AndSearchExpression and = new AndSearchExpression();
        conditions.forEach( and::add );
        and.add( ( recordId, tags ) -> tags.apply( "useraccountdisplayname" ).stream().anyMatch( n -> n.toLowerCase().contains( phrase.toLowerCase() ) ) );
        return new SearchResult( UserDirectory.get().searchUsers( and, maxResults ).stream().map( SearchResultEntry::new ).collect( Collectors.toList() ) );
    }

    /**
     * @return the search engine of the accounts
     */
    public IndexSearchEngine<GUID> getSearchEngine()
    {
        return new IndexSearchEngine<>( List.of( new LocalizedKey( "useraccountdisplayname", "Display name" ), new LocalizedKey( "useraccountid", "ID" ), new LocalizedKey( "active", "Active" ),
                                                 new LocalizedKey( "permissions", "Permissions" ) ), UserDirectory.get()::searchUsers );
    }
}
