/*
 * Builds up to ten @mention suggestions for a phrase typed in a channel, users first and then
 * groups, followed by the special entries all and online when the phrase is a prefix of them. The
 * candidate users and groups come from the channel's own member list or, when it has none, from
 * its team. A member list that includes the all-users group lifts the user restriction and opens
 * the group search to every non-empty group. Both searches use the client's ID as search ID, and
 * each result is sorted by display name, ignoring case, before being cut.
 */
package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.server.data.MentionSuggestion;
import com.inet.meetup.server.data.MentionsRequest;
import com.inet.meetup.server.data.MentionsResponse;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchID;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Convert phrase to @mentions suggestions.
 *
 */
public class MentionsMethod extends ServiceMethod<MentionsRequest, MentionsResponse> {

    /**
     * Obtain users, groups and special suggestions
     *
     * @param req servlet request
     * @param resp servlet responce
     * @param data request data
     * @return list of mention suggestions
     * @throws IOException on any error
     */
    public MentionsResponse loadMentions( HttpServletRequest req, HttpServletResponse resp, MentionsRequest data ) throws IOException {
        List<MentionSuggestion> suggestions = new ArrayList<>();
        GUID channelId = data.getChannelId();
        String phrase = data.getPhrase();
        String clientId = data.getClientId();
        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        MeetUpChannel channel = MeetUpManager.getInstance().getChannel( channelId );
        // A missing or unavailable channel yields an empty list rather than an error.
        if( channel == null || !channel.isAvailable() ) {
            return new MentionsResponse( suggestions );
        }
        Set<GUID> possibleMembers = channel.getAllMemberIds();
        // null means everyone
        if( possibleMembers != null ) {
            possibleMembers.remove( currentUserAccountID ); // never suggest self
            // A channel whose only member is the caller offers nothing to mention.
            if( possibleMembers.isEmpty() ) {
                return new MentionsResponse( suggestions );
            }
        }
        Set<GUID> possibleGroups = null;
        // With its own member list, the channel's groups are the candidate groups; an all-users
        // group among them switches to the unrestricted user case.
        if( possibleMembers != null ) {
            possibleGroups = channel.getMemberGroupIds();
            if( possibleGroups != null && possibleGroups.contains( UsersAndGroups.GROUPID_ALLUSERS ) ) {
                possibleMembers = null;
            }
        } else {
            // the channel has no own member list, use the team members
            MeetUpTeam team = MeetUpManager.getInstance().getTeam( channel.getTeamId() );
            // The team's list is used as is: the caller is not removed here but is filtered out of
            // the user results later.
            possibleMembers = team.getAllMemberIds();
            possibleGroups = team.getMemberGroupIds();
            if( possibleGroups != null && possibleGroups.contains( UsersAndGroups.GROUPID_ALLUSERS ) ) {
                possibleMembers = null;
            }
        }
        // Unrestricted case: every group with members is offered, except groups whose single
        // member is the caller, in addition to any listed groups.
        if( possibleMembers == null ) {
            // this is AllUsers case
            Set<UserGroupInfo> allGroups = UserGroupManager.getInstance().getAllGroups();
            allGroups.removeIf( g -> {
                if( !g.hasMembers() ) // skip empty groups
                    return true;
                Set<GUID> memberIDs = g.getMemberIDs();
                return memberIDs.size() == 1 && memberIDs.contains( currentUserAccountID ); // skip self group
            } );
            if( possibleGroups == null ) {
                possibleGroups = new HashSet<>();
            }
            possibleGroups.addAll( allGroups.stream().map( UserGroupInfo::getID ).collect( Collectors.toSet() ) );
        } else if( !possibleMembers.isEmpty() ) {
            // at least one user must be member in group
            Set<GUID> memberGroups = new HashSet<>();
            // Used to stop early: once the collected groups reach the total number of groups, no
            // further member can add one.
            int allGroupsNumber = UserGroupManager.getInstance().getAllGroups().size();
            // Candidate groups are extended by the groups of the listed members; e.g. members A
            // and B in groups G1 and G2 add G1 and G2 to the channel's own groups.
            for( GUID userId : possibleMembers ) {
                if( userId.equals( currentUserAccountID ) ) {
                    continue;
                }
                Set<UserGroupInfo> assignedGroups = UserGroupManager.getInstance().getGroupsForUser( userId );
                if( assignedGroups != null) {
                    memberGroups.addAll( assignedGroups.stream().map( UserGroupInfo::getID ).collect(
                            Collectors.toSet() ) );
                }
                if( memberGroups.size() == allGroupsNumber ) {
                    break; // we have all groups, no need to compute other users
                }
            }
            if( !memberGroups.isEmpty() ) {
                if( possibleGroups == null ) {
                    possibleGroups = new HashSet<>();
                }
                possibleGroups.addAll( memberGroups );
            }
        }
        // An empty team member set skips both branches above, so the team's own groups remain the
        // candidates.
        if( possibleGroups != null ){
            possibleGroups.remove( UsersAndGroups.GROUPID_ALLUSERS ); // all users are individual members
        }

        // Find groups
        IndexSearchEngine groupSearchEngine = UserGroupManager.getInstance().getSearchEngine();
        // The query text is the group-name tag's display name, a colon and the phrase, handed to
        // TextSearchCommandBuilder.
        TextSearchCommandBuilder commandBuilder =
                new TextSearchCommandBuilder( groupSearchEngine, groupSearchEngine.getTag( "groupname" ).getDisplayName() + ":" + phrase );
        SearchCommand searchCommand = commandBuilder.build();
        // A limit of 10000 lets the sorting below see the whole result before it is cut to five.
        searchCommand.setResultLimit( 10_000 );
        if( possibleGroups != null ) {
            // Restricts the search to the candidate groups; a null set leaves every matching group
            // allowed.
            searchCommand.getSearchExpression().add( new SearchCondition( "groupname", SearchCondition.SearchTermOperator.IN, possibleGroups ) );
        }
        searchCommand.setID( new SearchID( clientId ) );
        Set<GUID> foundGroups = groupSearchEngine.simpleSearch( searchCommand );
        // Drops groups that no longer resolve, sorts the rest by display name ignoring case with
        // ties broken by ID, and keeps at most 5.
        suggestions.addAll( foundGroups.stream() //
                .filter( groupID -> UserGroupManager.getInstance().getGroup( groupID ) != null ) //
                .map( groupID -> new MentionSuggestion( groupID.toString(), UserGroupManager.getInstance().getGroup( groupID ).getDisplayName(),
                        MentionSuggestion.SuggestionType.group ) ) //
                .sorted( Comparator.comparing( MentionSuggestion::getDisplayName, String.CASE_INSENSITIVE_ORDER ) //
                        .thenComparing( Comparator.comparing( MentionSuggestion::getId ) ) ) //
                .limit( 5 ) //
                .collect( Collectors.toList() ) );

        // find users
        IndexSearchEngine userSearchEngine = UserManager.getInstance().getSearchEngine();
        // Users match when their display name starts with the phrase, whereas groups go through
        // the text query.
        searchCommand = new SearchCommand(
                new SearchCondition( "useraccountdisplayname", SearchCondition.SearchTermOperator.StartsWith, phrase ) );
        searchCommand.setResultLimit( 10_000 );
        if( possibleMembers != null ) {
            searchCommand.getSearchExpression().add( new SearchCondition( "useraccountid", SearchCondition.SearchTermOperator.IN, possibleMembers ) );
        }
        searchCommand.setID( new SearchID( clientId ) );
        Set<GUID> foundUsers = userSearchEngine.simpleSearch( searchCommand );
        // Users are inserted at index 0 so they come before the groups. The limit leaves room for
        // the groups already found, e.g. 3 groups allow 7 users, for at most 10 together.
        suggestions.addAll( 0, foundUsers.stream() //
                .filter( userId -> !userId.equals( currentUserAccountID ) ) //
                .filter( userId -> UserManager.getInstance().getUserAccount( userId ) != null ) //
                .map( userId -> new MentionSuggestion( userId.toString(), UserManager.getInstance().getUserAccount( userId ).getDisplayName(),
                        MentionSuggestion.SuggestionType.user ) ) //
                .sorted( Comparator.comparing( MentionSuggestion::getDisplayName, String.CASE_INSENSITIVE_ORDER ) //
                        .thenComparing( Comparator.comparing( MentionSuggestion::getId ) ) ) //
                .limit( 10 - suggestions.size() ) //
                .collect( Collectors.toList() ) );

        // Add super cases
        if( "all".startsWith( phrase.toLowerCase() ) ) {
            // The special entries are appended after that limit, so the list can reach 12 entries.
            // The phrase is lower-cased first, so e.g. "AL" still matches all.
            suggestions.add( new MentionSuggestion( "all", "all", MentionSuggestion.SuggestionType.channel ) );
        }
        if( "online".startsWith( phrase.toLowerCase() ) ) {
            suggestions.add( new MentionSuggestion( "online", "online", MentionSuggestion.SuggestionType.channel ) );
        }

        return new MentionsResponse( suggestions );
    }

    @Override
    public String getMethodName() {
        return "meetup.mentions";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object data ) throws IOException {
        // Casts the untyped payload to MentionsRequest; any other payload type fails with
        // ClassCastException.
        return loadMentions( req, resp, (MentionsRequest)data );
    }

}
