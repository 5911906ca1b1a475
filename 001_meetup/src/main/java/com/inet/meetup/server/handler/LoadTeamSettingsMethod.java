/*
 * Builds the settings view of every team the isAdmin check allows, except the direct-message team,
 * together with all of that team's channels. Each group or user ID among team admins, team members
 * and channel members is resolved to a display name and an active flag. Groups are active when
 * they hold the MeetUp permission or are the administrators group; users are active when they have
 * that permission. For channels of a team that has its own members, the channel flags are then
 * recomputed against the team membership, so channel members outside the team appear inactive. IDs
 * that no longer resolve are left out, and a missing ID set gives a null map.
 */
package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.server.data.ChannelSettingsDescription;
import com.inet.meetup.server.data.LoadTeamSettingsResponse;
import com.inet.meetup.server.data.MemberDescription;
import com.inet.meetup.server.data.TeamSettingsDescription;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Load team settings description
 *
 */
public class LoadTeamSettingsMethod extends ServiceMethod<Void, LoadTeamSettingsResponse> {

    /**
     * Load all teams and their child channels as team settings
     * 
     * @param req servlet request
     * @param resp servlet response
     * @param data empty
     * @return response with list of team settings
     * @throws IOException on any error
     */
    public LoadTeamSettingsResponse loadTeamSettings( HttpServletRequest req, HttpServletResponse resp, Void data ) throws IOException {
        List<MeetUpTeam> teams = MeetUpManager.getInstance().getTeams();
        Set<TeamSettingsDescription> teamSettingsDescriptions = new HashSet<>();
        teams.forEach( team -> {
            // The direct-message team and teams for which isAdmin() is false are skipped and
            // produce no entry at all.
            if( MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( team.getId() ) || !team.isAdmin() ) {
                return;
            }
            // Groups count as active with the MeetUp permission; the administrators group is
            // active regardless.
            Map<GUID, MemberDescription> adminGroupDescriptions = team.getAdminGroupIds() == null ? null
                    : team.getAdminGroupIds().stream() //
                            .map( id -> UserGroupManager.getInstance().getGroup( id ) ).filter( Objects::nonNull ) //
                            .collect( Collectors.toMap( UserGroupInfo::getID,
                                    g -> new MemberDescription( g.getDisplayName(), g.getPermissions().contains( MeetUpPermissions.PERMISSION_MEETUP )
                                            || g.getID().equals( UsersAndGroups.GROUPID_ADMIN ) ) ) );
            // Users count as active when hasAnyPermission finds the MeetUp permission for them.
            Map<GUID, MemberDescription> adminUserDescriptions = team.getAdminUserIds() == null ? null
                    : team.getAdminUserIds().stream() //
                            .map( id -> UserManager.getInstance().getUserAccount( id ) ).filter( Objects::nonNull ) //
                            .collect( Collectors.toMap( UserAccount::getID, u -> new MemberDescription( u.getDisplayName(),
                                    SystemPermissionChecker.hasAnyPermission( u.getID(), MeetUpPermissions.PERMISSION_MEETUP ) ) ) );

            // Applies the same rules as the admin maps to the team's members; these two maps are
            // reused below to judge the channel members.
            Map<GUID, MemberDescription> memberGroupDescriptions = team.getMemberGroupIds() == null ? null
                    : team.getMemberGroupIds().stream() //
                            .map( id -> UserGroupManager.getInstance().getGroup( id ) ).filter( Objects::nonNull ) //
                            .collect( Collectors.toMap( UserGroupInfo::getID,
                                    g -> new MemberDescription( g.getDisplayName(), g.getPermissions().contains( MeetUpPermissions.PERMISSION_MEETUP )
                                            || g.getID().equals( UsersAndGroups.GROUPID_ADMIN ) ) ) );
            Map<GUID, MemberDescription> memberUserDescriptions = team.getMemberUserIds() == null ? null
                    : team.getMemberUserIds().stream() //
                            .map( id -> UserManager.getInstance().getUserAccount( id ) ).filter( Objects::nonNull ) //
                            .collect( Collectors.toMap( UserAccount::getID, u -> new MemberDescription( u.getDisplayName(),
                                    SystemPermissionChecker.hasAnyPermission( u.getID(), MeetUpPermissions.PERMISSION_MEETUP ) ) ) );
            // The team entry is added to the set before its channels are attached through
            // addChannel below.
            TeamSettingsDescription teamSettings = new TeamSettingsDescription( team.getId().toString(), team.getDisplayName(), adminGroupDescriptions,
                    adminUserDescriptions, memberGroupDescriptions, memberUserDescriptions );
            teamSettingsDescriptions.add( teamSettings );
            // Each channel's member groups and users are described with the same rules as the
            // team's, before any recheck against the team.
            MeetUpManager.getInstance().getAllChannelsInTeam( team.getId() ).forEach( channel -> {
                Map<GUID, MemberDescription> channelGroups =
                        channel.getMemberGroupIds() == null ? null : channel.getMemberGroupIds().stream() //
                                .map( id -> UserGroupManager.getInstance().getGroup( id ) ).filter( Objects::nonNull ) //
                                .collect( Collectors.toMap( UserGroupInfo::getID,
                                        g -> new MemberDescription( g.getDisplayName(), g.getPermissions().contains( MeetUpPermissions.PERMISSION_MEETUP )
                                                || g.getID().equals( UsersAndGroups.GROUPID_ADMIN ) ) ) );

                Map<GUID, MemberDescription> channelUsers =
                        channel.getMemberUserIds() == null ? null : channel.getMemberUserIds().stream() //
                                .map( id -> UserManager.getInstance().getUserAccount( id ) ).filter( Objects::nonNull ) //
                                .collect( Collectors.toMap( UserAccount::getID, u -> new MemberDescription( u.getDisplayName(),
                                        SystemPermissionChecker.hasAnyPermission( u.getID(), MeetUpPermissions.PERMISSION_MEETUP ) ) ) );

                // The recheck applies only when the team has member groups or users; otherwise
                // every channel keeps the flags from its own permission check.
                if( (memberGroupDescriptions != null && !memberGroupDescriptions.isEmpty())
                        || (memberUserDescriptions != null && !memberUserDescriptions.isEmpty()) ) {
                    if( channelGroups != null ) {
                        channelGroups.entrySet().forEach( entry -> {
                            // A channel group keeps its computed flag only when the team lists it
                            // too and it is active there. E.g. a channel group with the MeetUp
                            // permission that the team lacks is shown inactive.
                            MemberDescription teamMember = memberGroupDescriptions == null ? null : memberGroupDescriptions.get( entry.getKey() );
                            if( teamMember == null || !teamMember.isActive() ) {
                                entry.getValue().setActive( false );
                            }
                        } );
                    }
                    if( channelUsers != null ) {
                        channelUsers.entrySet().forEach( entry -> {
                            MemberDescription teamMember =
                                    memberUserDescriptions == null ? null : memberUserDescriptions.get( entry.getKey() );
                            // if user is not found in team users or is found but is not active
                            if( teamMember == null || !teamMember.isActive() ) {
                                // Overrides the permission-based flag. A user not directly active
                                // in the team becomes active when the team lists the all-users
                                // group or any group containing the user, whatever that group's
                                // own flag; otherwise the user becomes inactive.
                                boolean isActive = false;
                                if( memberGroupDescriptions != null ) {
                                    for( Map.Entry<GUID, MemberDescription> memberGroupEntry : memberGroupDescriptions.entrySet() ) {
                                        // Looks the group up again because the map holds only a
                                        // display name and flag, while hasMember needs the group
                                        // itself.
                                        UserGroupInfo group = UserGroupManager.getInstance().getGroup( memberGroupEntry.getKey() );
                                        if( group != null ) {
                                            // The all-users group covers every user, so it ends
                                            // the search at once.
                                            boolean isAllUsers = group.getID().equals( UsersAndGroups.GROUPID_ALLUSERS );
                                            if( isAllUsers ) {
                                                isActive = true;
                                                break;
                                            }
                                            if( group.hasMember( entry.getKey() ) ) {
                                                isActive = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                entry.getValue().setActive( isActive );
                            }
                        } );
                    }
                }
                // The channel maps are null when the channel has no member sets of its own.
                ChannelSettingsDescription channelSettings = new ChannelSettingsDescription( channel.getId().toString(),
                        channel.getTeamId().toString(), channel.getDisplayName(), channel.getDescription(), channelGroups, channelUsers );
                teamSettings.addChannel( channelSettings );
            } );
        } );
        // Teams are returned in HashSet order, not in the order of getTeams().
        return new LoadTeamSettingsResponse( teamSettingsDescriptions );
    }

    @Override
    public String getMethodName() {
        return "meetup.loadteamsettings";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object data ) throws IOException {
        // The payload is cast to Void, so only null passes.
        return loadTeamSettings( req, resp, (Void)data );
    }

}
