package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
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
 * A channel in MeetUp
 */
@JsonData
public class MeetUpChannel
{
    private GUID id;

    private GUID teamId;

    private String displayName;

    private String description;

    private HashSet<GUID> memberUserIds;

    private HashSet<GUID> memberGroupIds;

    private MeetUpChannel()
    {

    }

    /**
     * Creates a new instance.
     * 
     * @param id the ID of the channel
     * @param teamId the ID of the team this channel belongs to
     * @param displayName the displayed name
     * @param description the displayed description
     * @param memberUserIds the members of this channel. Could be empty or null.
     * @param memberGroupIds the group members of this channel.
     * @return new instance.
     */
    public static MeetUpChannel create( GUID id, GUID teamId, String displayName, String description,
                                        HashSet<GUID> memberUserIds, HashSet<GUID> memberGroupIds )
    {
        MeetUpChannel r = new MeetUpChannel();
        // A null id is replaced by a fresh GUID, so create never produces a channel without an id.
        if( id == null )
        {
            id = GUID.generateNew();
        }
        r.id = id;
        r.teamId = teamId;
        r.displayName = displayName;
        r.description = description;
        // Both member sets are stored by reference, so later changes by the caller alter this
        // channel's membership.
        r.memberUserIds = memberUserIds;
        r.memberGroupIds = memberGroupIds;
        return r;
    }

    /**
     * This checks if the current user is a member of this channel
     * 
     * @return true if the current user is a member of this channel
     */
    public boolean isAvailable()
    {
        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        if( currentUserAccountID == null )
        {
            return false;
        }
        // A channel with no user and no group members is open to every logged-in user. Without a
        // current user the result is always false, even for an open channel.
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
     * @return the teamId
     */
    public GUID getTeamId()
    {
        return teamId;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName()
    {
        // For direct-message channels the stored displayName is ignored. The name depends on who
        // is asking.
        if( MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( teamId ) )
        {
            UserManager userManager = UserManager.getInstance();
            GUID currentUserAccountID = userManager.getCurrentUserAccountID();
            // Only a two-member channel that contains the current user is named after the partner.
            // Any other member count, or a partner without an account, falls through to the
            // orphaned text.
            if( memberUserIds != null && memberUserIds.size() == 2 && memberUserIds.contains( currentUserAccountID ) )
            {
                for( GUID userId : memberUserIds )
                {
                    if( userId.equals( currentUserAccountID ) )
                    {
                        continue;
                    }
                    UserAccount account = userManager.getUserAccount( userId );
                    if( account != null )
                    {
                        return account.getDisplayName();
                    }
                }
            }
            return MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.channel.orphaned" );
        }
        return displayName;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Collects the ids of all users and of all active members of the groups of this channel.
     * 
     * @return the user ids, or null if the channel has no explicit members
     */
    public HashSet<GUID> getAllMemberIds()
    {
        // Null, not an empty set, marks an open channel. A group whose members are all inactive
        // yields an empty set instead, so callers must tell the two apart.
        if( ( memberUserIds == null || memberUserIds.isEmpty() )
                        && ( memberGroupIds == null || memberGroupIds.isEmpty() ) )
        {
            return null;
        }
        HashSet<GUID> userIds = new HashSet<>();
        if( memberUserIds != null )
        {
            userIds.addAll( memberUserIds );
        }

        if( memberGroupIds != null )
        {
            for( GUID groupId : memberGroupIds )
            {
                // Users listed directly and through a group appear only once, because the result
                // is a set.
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
            // returned and no accounts are added.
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
                    // The parent's result is returned as is; the active filter below was already
                    // applied inside that call.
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
     * @return memberUserIds
     */
    public HashSet<GUID> getMemberUserIds()
    {
        // Returns null for an empty set and otherwise a copy, so callers cannot alter the channel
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
}
