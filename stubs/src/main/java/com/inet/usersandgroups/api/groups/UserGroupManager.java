/* Stand-in of the host platform: the groups of the users file. */
package com.inet.usersandgroups.api.groups;

import com.inet.id.GUID;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.usersandgroups.UserDirectory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The groups.
 */
public class UserGroupManager
{
    private static final UserGroupManager INSTANCE = new UserGroupManager();

    /**
     * @return the singleton
     */
    public static UserGroupManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param id an id
     * @return the group, or null if unknown
     */
    public UserGroupInfo getGroup( GUID id )
    {
        UserDirectory.Group group = UserDirectory.get().group( id );
        return group == null ? null : new UserGroupInfo( group );
    }

    /**
     * @param userId a user
     * @return a new set of the groups the user is a member of
     */
    public Set<UserGroupInfo> getGroupsForUser( GUID userId )
    {
        Set<UserGroupInfo> groups = getAllGroups();
        groups.removeIf( g -> !g.hasMember( userId ) );
        return groups;
    }

    /**
     * @return a new set of all groups
     */
    public Set<UserGroupInfo> getAllGroups()
    {
        return UserDirectory.get().groups().stream().map( UserGroupInfo::new ).collect( Collectors.toCollection( HashSet::new ) );
    }

    /**
     * Searches the groups whose name contains the phrase and that match all conditions.
     * @param phrase a phrase, "" for all
     * @param conditions the conditions
     * @param sort not used
     * @param maxResults the most results
     * @param id the id of the search
     * @return the groups found, by name
     */
    public SearchResult search( String phrase, List<? extends SearchExpression> conditions, List<?> sort, int maxResults, SearchID id )
    {
        AndSearchExpression and = new AndSearchExpression();
        conditions.forEach( and::add );
        and.add( ( recordId, tags ) -> tags.apply( "groupname" ).stream().anyMatch( n -> n.toLowerCase().contains( phrase.toLowerCase() ) ) );
        return new SearchResult( UserDirectory.get().searchGroups( and, maxResults ).stream().map( SearchResultEntry::new ).collect( Collectors.toList() ) );
    }

    /**
     * @return the search engine of the groups
     */
    public IndexSearchEngine<GUID> getSearchEngine()
    {
        return new IndexSearchEngine<>( List.of( new LocalizedKey( "groupname", "Group name" ), new LocalizedKey( "permissions", "Permissions" ) ), UserDirectory.get()::searchGroups );
    }
}
