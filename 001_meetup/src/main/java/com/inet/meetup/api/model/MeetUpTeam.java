package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

/**
 * A MeetUp team. Each user can be in one or more teams. Every team has 0 or more channels.
 */
@JsonData
public class MeetUpTeam
{
    private GUID id;

    private String displayName;

    private HashSet<GUID> memberUserIds;

    private HashSet<GUID> memberGroupIds;

    private HashSet<GUID> adminUserIds;

    private HashSet<GUID> adminGroupIds;

    private MeetUpTeam()
    {

    }

    /**
     * Creates a new instance.
     * 
     * @param id the ID of the team
     * @param displayName the displayed name
     * @param memberUserIds the userIds which are members of this team
     * @param membersGroupIds the groupIds which are members of this team
     * @param adminsUserIds the userIds which are admins of this team
     * @param adminsGroupIds the groupIds which are admins of this team
     * @return a new instance
     */
    public static MeetUpTeam create( GUID id, String displayName, HashSet<GUID> memberUserIds,
                                     HashSet<GUID> membersGroupIds, HashSet<GUID> adminsUserIds,
                                     HashSet<GUID> adminsGroupIds )
    {
        MeetUpTeam r = new MeetUpTeam();
        // A null id is replaced by a fresh GUID, so create never produces a team without an id.
        if( id == null )
        {
            id = GUID.generateNew();
        }
        r.id = id;
        r.displayName = displayName;
        // All four sets are stored by reference, so later changes by the caller alter this team.
        r.memberUserIds = memberUserIds;
        r.memberGroupIds = membersGroupIds;
        r.adminUserIds = adminsUserIds;
        r.adminGroupIds = adminsGroupIds;
        return r;
    }

    /**
     * This checks if the current user is a member of this team.
     * 
     * @return true if the current user is a member of this team
     */
    public boolean isAvailable()
    {
        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        if( currentUserAccountID == null )
        {
            return false;
        }
        // A team with no user and no group members is open to every logged-in user. Without a
        // current user the result is always false.
        if( ( memberUserIds == null || memberUserIds.isEmpty() )
                        && ( memberGroupIds == null || memberGroupIds.isEmpty() ) )
        {
            return true;
        }

        if( memberUserIds != null && memberUserIds.contains( currentUserAccountID ) )
        {
            return true;
        }

        if( memberGroupIds != null && isGroupMember( memberGroupIds, currentUserAccountID ) )
        {
            return true;
        }

        return false;
    }

    /**
     * This checks if the current user can administrate this team.
     * 
     * @return true if the current user is an admin of this team
     */
    public boolean isAdmin()
    {
        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        if( currentUserAccountID == null )
        {
            return false;
        }

        // The global MeetUp admin permission grants admin rights on every team. Unlike membership,
        // empty admin sets do not open the team; they leave only permission holders as admins.
        if( SystemPermissionChecker.checkAccess( MeetUpPermissions.PERMISSION_MEETUP_ADMIN ) )
        {
            return true;
        }

        if( adminUserIds != null && adminUserIds.contains( currentUserAccountID ) )
        {
            return true;
        }

        if( adminGroupIds != null && isGroupMember( adminGroupIds, currentUserAccountID ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Checks whether the user belongs to one of the given groups.
     * 
     * @param memberGroupIds the ids of the groups
     * @param currentUserAccountID the id of the user
     * @return true if the user is in at least one of the groups
     */
    private boolean isGroupMember( HashSet<GUID> memberGroupIds, GUID currentUserAccountID )
    {
        Set<UserGroupInfo> groups = UserGroupManager.getInstance().getGroupsForUser( currentUserAccountID );
        // Filters the set returned by getGroupsForUser in place, so that set must be modifiable.
        groups.removeIf( g -> !memberGroupIds.contains( g.getID() ) );
        return !groups.isEmpty();
    }

    /**
     * Collects the ids of all users and of all active members of the groups of this team.
     * 
     * @return the user ids, or null if the team has no explicit members
     */
    public Set<GUID> getAllMemberIds()
    {
        // Null, not an empty set, marks an open team. A group whose members are all inactive
        // yields an empty set instead.
        if( ( memberUserIds == null || memberUserIds.isEmpty() )
                        && ( memberGroupIds == null || memberGroupIds.isEmpty() ) )
        {
            return null;
        }
        Set<GUID> userIds = new HashSet<>();
        if( memberUserIds != null )
        {
            userIds.addAll( memberUserIds );
        }

        if( memberGroupIds != null )
        {
            for( GUID groupId : memberGroupIds )
            {
                userIds.addAll( getMembersOfGroup( groupId ) );
            }
        }

        return userIds;
    }

    private Set<GUID> getMembersOfGroup( GUID groupId )
    {
        UserGroupInfo group = UserGroupManager.getInstance().getGroup( groupId );
        if( group != null )
        {
            UserManager userManager = UserManager.getInstance();
            // The all-users group is capped. Connected users are added first, without an active
            // check, and active accounts fill up to 1000. With 1200 connected users all 1200 are
            // returned.
            if( group.getID().equals( UsersAndGroups.GROUPID_ALLUSERS ) )
            {
                // connected users first, then fill up with active accounts up to 1000 entries
                Set<GUID> userIds = new HashSet<>();
                userIds.addAll( MeetUpManager.getInstance().getConnectedUsers().keySet() );
                Iterator<GUID> iterator = userManager.getIteratorOverUserAccountIDs();
                while( userIds.size() < 1000 && iterator.hasNext() )
                {
                    GUID userId = iterator.next();
                    UserAccount userAccount = userManager.getUserAccount( userId );
                    if( userAccount != null && userAccount.isActive() )
                    {
                        userIds.add( userId );
                    }
                }
                return userIds;
            }

            Set<GUID> userIds = new HashSet<>( group.getMemberIDs() );
            // An empty group with a parent takes over the parent's members when its group type
            // inherits memberships. The recursion climbs until it reaches a group with members or
            // one that does not inherit.
            if( userIds.isEmpty() && group.getParentID() != null )
            {
                Optional<GroupTypeDef> groupType = ServerPluginManager.getInstance().get( GroupTypeDef.class ).stream()
                                .filter( gt -> ( gt.getGroupType().equals( group.getType() ) ) ).findAny();
                if( groupType.isPresent() && groupType.get().inheritsMembershipsFromParent() )
                {
                    return getMembersOfGroup( group.getParentID() );
                }
            }
            userIds.removeIf( userId -> {
                UserAccount userAccount = userManager.getUserAccount( userId );
                return userAccount == null || !userAccount.isActive();
            } );
            return userIds;
        }
        // An unknown group id contributes no members.
        return Collections.emptySet();
    }

    /**
     * @return the id
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId( GUID id )
    {
        this.id = id;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName()
    {
        // The direct-message team always shows the localized message text; the stored displayName
        // is ignored.
        if( MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( id ) )
        {
            return MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.team.directmessage" );
        }
        return displayName;
    }

    /**
     * @return memberUserIds
     */
    public HashSet<GUID> getMemberUserIds()
    {
        // Returns null for an empty set and otherwise a copy, so callers cannot alter the team
        // through the result.
        if( memberUserIds == null || memberUserIds.isEmpty() )
        {
            return null;
        }
        return new HashSet<>( memberUserIds );
    }

    /**
     * @param memberUserIds the memberUserIds to set
     */
    public void setMemberUserIds( HashSet<GUID> memberUserIds )
    {
        this.memberUserIds = memberUserIds;
    }

    /**
     * @return memberGroupIds
     */
    public HashSet<GUID> getMemberGroupIds()
    {
        if( memberGroupIds == null || memberGroupIds.isEmpty() )
        {
            return null;
        }
        return new HashSet<>( memberGroupIds );
    }

    /**
     * @param memberGroupIds the memberGroupIds to set
     */
    public void setMemberGroupIds( HashSet<GUID> memberGroupIds )
    {
        this.memberGroupIds = memberGroupIds;
    }

    /**
     * @return adminUserIds
     */
    public HashSet<GUID> getAdminUserIds()
    {
        if( adminUserIds == null || adminUserIds.isEmpty() )
        {
            return null;
        }
        return new HashSet<>( adminUserIds );
    }

    /**
     * @param adminUserIds the adminUserIds to set
     */
    public void setAdminUserIds( HashSet<GUID> adminUserIds )
    {
        this.adminUserIds = adminUserIds;
    }

    /**
     * @return adminGroupIds
     */
    public HashSet<GUID> getAdminGroupIds()
    {
        if( adminGroupIds == null || adminGroupIds.isEmpty() )
        {
            return null;
        }
        return new HashSet<>( adminGroupIds );
    }

    /**
     * @param adminGroupIds the adminGroupIds to set
     */
    public void setAdminGroupIds( HashSet<GUID> adminGroupIds )
    {
        this.adminGroupIds = adminGroupIds;
    }
}
