/*
 * Returns one page of candidate members for a team or channel that match a name filter. Groups are
 * searched first, then active users, and the page is cut from the combined list. When the request
 * already carries team member groups or users, those sets are first reduced to entries that exist
 * and hold the MeetUp permission. Both searches are then limited to them and to the active members
 * of the kept groups. Without such sets, the user search is limited to users with the MeetUp
 * permission only when the all-users group lacks it. Header entries mark the group and user
 * sections and take up slots in the page.
 */
package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.server.data.LoadPossibleMembersRequest;
import com.inet.meetup.server.data.LoadPossibleMembersResponse;
import com.inet.meetup.server.data.PossibleMember;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.search.SearchResult;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.user.search.SearchTagActive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Find possible team or channel members for requested filter with respect to the already added users and groups
 *
 */
public class LoadPossibleMembersMethod extends ServiceMethod<LoadPossibleMembersRequest, LoadPossibleMembersResponse> {

    /**
     * Find possible team or channel members.
     *
     * @param req servlet request
     * @param resp servlet response
     * @param loadPossibleMembersRequest request data
     * @return response with found possible member entries
     * @throws IOException on any error
     */
    public LoadPossibleMembersResponse loadPossibleMembers( HttpServletRequest req, HttpServletResponse resp,
            LoadPossibleMembersRequest loadPossibleMembersRequest ) throws IOException
    {
        // Collects the group header, groups, user header and users in that order; the returned
        // page is a sub-list of it.
        List<PossibleMember> members = new ArrayList<>();
        // Sum of all hits from both searches, neither limited by the page size nor counting
        // headers, returned so the client knows the total.
        int count = 0;
        Set<GUID> loadingGroupGuids = loadPossibleMembersRequest.getTeamMemberGroupIds();
        Set<GUID> loadingUserGuids = loadPossibleMembersRequest.getTeamMemberUserIds();

        Permission allowedForMeetUp = MeetUpPermissions.PERMISSION_MEETUP;

        String filter = loadPossibleMembersRequest.getFilter();
        int chunkSize = loadPossibleMembersRequest.getChunkSize();
        int currentSize = loadPossibleMembersRequest.getCurrentSize();
        Set<GUID> otherMemberGroupIDs = new HashSet<>();
        Set<GUID> otherMemberUserIDs = new HashSet<>();
        int maxChannelMemberCount = 0;
        UserGroupManager userGroupManager = UserGroupManager.getInstance();

        // Decided before the filtering below, so a request whose IDs all get removed still
        // restricts both searches, then to the possibly empty sets of kept IDs.
        boolean applySearchForOtherMembers =
                (loadingGroupGuids != null && !loadingGroupGuids.isEmpty()) || (loadingUserGuids != null && !loadingUserGuids.isEmpty());

        if( loadingGroupGuids != null ) {
            // Removes from the request's own set any group ID that no longer resolves, and every
            // group except the administrators group that lacks the MeetUp permission; the
            // administrators group is kept even without it.
            loadingGroupGuids.removeIf( id -> {
                UserGroupInfo group = userGroupManager.getGroup( id );
                if( group == null ) {
                    return true;
                }
                // if it is not GROUPID_ADMIN, but it is group and it has not MEETUP permission, then disregard it
                if( !UsersAndGroups.GROUPID_ADMIN.equals( group.getID() ) && !group.getPermissions().contains( allowedForMeetUp ) ) {
                    return true;
                }

                return false;
            } );

            // Each kept group contributes its members whose accounts exist and are active, so
            // users reachable through the kept groups are offered besides the individually listed
            // ones.
            loadingGroupGuids.forEach( id -> {
                UserGroupInfo userGroupInfo = userGroupManager.getGroup( id );
                if( userGroupInfo != null ) {
                    // Copied before removeIf so the group's own member set is not altered.
                    Set<GUID> memberIDs = new HashSet<>( userGroupInfo.getMemberIDs() );
                    UserManager userManager = UserManager.getInstance();
                    memberIDs.removeIf( memberID -> {
                        UserAccount userAccount = userManager.getUserAccount( memberID );
                        return userAccount == null || !userAccount.isActive();
                    } );
                    otherMemberUserIDs.addAll( memberIDs );
                }

            } );
            otherMemberGroupIDs.addAll( loadingGroupGuids );
        }

        if( loadingUserGuids != null ) {
            // Individually listed users stay only if they hold the MeetUp permission.
            loadingUserGuids.removeIf( userID -> !SystemPermissionChecker.hasAnyPermission( userID, allowedForMeetUp ) );
            otherMemberUserIDs.addAll( loadingUserGuids );
        }

        // End of the requested page; e.g. currentSize 20 and chunkSize 10 give 30, so the lists
        // below grow to at most 30 entries before the first 20 are skipped.
        int maxListSize = currentSize + chunkSize;

        // find groups first
        List<SearchExpression> searchConditions = new ArrayList<>();
        searchConditions.add( new SearchCondition( "groupname", SearchCondition.SearchTermOperator.Contains, filter, true ) );

        // With system permissions enabled, only groups granted the MeetUp permission match.
        if( SystemPermissionChecker.isSystemPermissionsEnabled() ) {
            searchConditions.add( new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals, allowedForMeetUp ) );
        }

        // Limits the group search to the kept team member groups.
        if( applySearchForOtherMembers ) {
            searchConditions.add( new SearchCondition( "groupname", SearchCondition.SearchTermOperator.IN, otherMemberGroupIDs ) );
        }

        // Fetches up to 10000 hits tagged with the client's search ID; hits beyond maxListSize are
        // counted but not converted.
        SearchResult searchResult = userGroupManager.search( "", searchConditions, Collections.emptyList(), 10000,
                new SearchID( loadPossibleMembersRequest.getSearchId() ) );

        count += searchResult.getEntries().size();
        // The header is added only when groups were found, so an empty result shows no empty
        // section.
        if( searchResult.getEntries().size() > 0 ) {
            members.add( PossibleMember.createHeader( MeetUpServerPlugin.MSG_CLIENT.getMsg( "meetup.teamsettings.team.groups" ) ) );
        }
        // Takes the first maxListSize hits and drops IDs that no longer resolve after the limit,
        // so the list can be shorter than the hit count. The first PossibleMember argument is
        // false for groups and true for users.
        List<PossibleMember> groups = searchResult.getEntries().stream().limit( maxListSize ) //
                .map( entry -> userGroupManager.getGroup( (GUID)entry.getId() ) ).filter( Objects::nonNull ) //
                .map( ug -> new PossibleMember( false, ug.getID(), ug.getDisplayName() ) ).collect( Collectors.toList() );
        members.addAll( groups );

        // find users if below max size
        if( members.size() < maxListSize ) {
            UserManager userManager = UserManager.getInstance();
            searchConditions = new ArrayList<>();
            // Only active accounts whose display name contains the filter match.
            searchConditions
                    .add( new SearchCondition( "active", SearchCondition.SearchTermOperator.Equals,
                            SearchTagActive.valueAsString( true ) ) );
            searchConditions.add( new SearchCondition( "useraccountdisplayname", SearchCondition.SearchTermOperator.Contains, filter ) );
            if( applySearchForOtherMembers ) {
                // If the all-users group is among the kept team groups, every active user
                // qualifies, so no ID restriction is added.
                if( !otherMemberGroupIDs.contains( UsersAndGroups.GROUPID_ALLUSERS ) ) {
                    searchConditions.add( new SearchCondition( "useraccountid", SearchCondition.SearchTermOperator.IN, otherMemberUserIDs ) );
                }
            } else {
                // Without team restrictions, users are limited only when the all-users group
                // exists and lacks the MeetUp permission. A user then matches by having the
                // permission in the permissions field (when system permissions are enabled) or by
                // belonging to a group that has it.
                UserGroupInfo allUsersGroup = userGroupManager.getGroup( UsersAndGroups.GROUPID_ALLUSERS );
                if( allUsersGroup != null && !allUsersGroup.getPermissions().contains( MeetUpPermissions.PERMISSION_MEETUP ) ) {
                    OrSearchExpression orExpression = new OrSearchExpression();
                    searchConditions.add( orExpression );
                    if( SystemPermissionChecker.isSystemPermissionsEnabled() ) {
                        orExpression.add(
                                new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals, allowedForMeetUp ) );
                    }
                    SearchCommand searchCommand = new SearchCommand(
                            new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals, allowedForMeetUp ) );
                    searchCommand.setID( new SearchID( loadPossibleMembersRequest.getSearchId() ) );
                    // Finds every group granted the MeetUp permission, using the request's search
                    // ID.
                    Set<GUID> groupIDs = userGroupManager.getSearchEngine().simpleSearch( searchCommand );
                    Set<GUID> userIDs = new HashSet<>();
                    groupIDs.stream().map( userGroupManager::getGroup ).filter( Objects::nonNull ).forEach( groupInfo -> {
                        Set<GUID> memberIDs = new HashSet<>( groupInfo.getMemberIDs() );
                        userIDs.removeIf( userId -> {
                            UserAccount userAccount = userManager.getUserAccount( userId );
                            return userAccount == null || !userAccount.isActive();
                        } );
                        userIDs.addAll( memberIDs );
                    } );
                    // An empty ID set adds no condition, leaving the OR with at most the
                    // permissions condition.
                    if( !userIDs.isEmpty() ) {
                        orExpression.add( new SearchCondition( "useraccountid", SearchCondition.SearchTermOperator.IN, userIDs ) );
                    }
                }
            }

            searchResult = userManager.search( "", searchConditions, Collections.emptyList(), 10000,
                    new SearchID( loadPossibleMembersRequest.getSearchId() ) );

            count += searchResult.getEntries().size();
            if( searchResult.getEntries().size() > 0 ) {
                members.add( PossibleMember.createHeader( MeetUpServerPlugin.MSG_CLIENT.getMsg( "meetup.teamsettings.team.users" ) ) );
            }
            // Fills only what is left after the user header. E.g. with maxListSize 10, a header
            // and 3 groups give 4, the user header makes 5, so at most 5 users are taken.
            List<PossibleMember> users = searchResult.getEntries().stream().limit( maxListSize - members.size() ) //
                    .map( entry -> userManager.getUserAccount( (GUID)entry.getId() ) ).filter( Objects::nonNull ) //
                    .map( user -> new PossibleMember( true, user.getID(), user.getDisplayName() ) ).collect( Collectors.toList() );
            members.addAll( users );
        }

        // Caps the page end at what was found. subList throws IndexOutOfBoundsException when
        // currentSize is greater than maxCount, such as a request for entries past the last one.
        int maxCount = Math.min( maxListSize, members.size() );
        return new LoadPossibleMembersResponse( members.subList( currentSize, maxCount ), count );
    }

    @Override
    public String getMethodName() {
        return "meetup.loadpossiblemembers";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object data ) throws IOException {
        // Casts the untyped payload to the request type; any other payload type fails with
        // ClassCastException.
        return loadPossibleMembers( req, resp, (LoadPossibleMembersRequest)data );
    }

}
