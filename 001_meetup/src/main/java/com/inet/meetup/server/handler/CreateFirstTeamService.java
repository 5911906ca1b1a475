/*
 * Creates a team with a single "General" channel and returns that channel's id; callers without
 * the meetup admin permission get null. When no team exists yet, the new team is "All Members",
 * created with null members and owners. Otherwise a personal team is built with the current user
 * as its only member and only owner, named after the user. In both branches the team is saved
 * first, then a channel created with the new team's id is saved.
 */
package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.server.data.CreateFirstTeamResponse;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Create a first user specific team.
 *
 */
public class CreateFirstTeamService extends ServiceMethod<Void, CreateFirstTeamResponse> {


    /**
     * Create a general team.
     * 
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return data need for configuration
     * @throws IOException if writing to response fails
     */
    public CreateFirstTeamResponse createFirstTeam( HttpServletRequest request, HttpServletResponse response, Void data ) throws IOException
    {
        // A missing permission yields a null result rather than an error response.
        if( !SystemPermissionChecker.checkAccess( MeetUpPermissions.PERMISSION_MEETUP_ADMIN ) )
        {
            return null;
        }
        // Every path that gets past the permission check assigns this, so a response is never
        // built with a null id.
        GUID channelId = null;
        //check if there is no team.
        if( !MeetUpManager.getInstance().hasAtLeastOneTeam() )
        {
            //first start.. create a default general channel and team
            MeetUpTeam newTeam = MeetUpTeam.create( GUID.generateNew(), "All Members", null, null, null, null );
            MeetUpManager.getInstance().saveTeam( newTeam );
            MeetUpChannel generalChannel = MeetUpChannel.create( GUID.generateNew(), newTeam.getId(), "General", null, null, null );
            MeetUpManager.getInstance().saveChannel( generalChannel );
            channelId = generalChannel.getId();
        }
        else
        {
            // The current account supplies both the ownership and membership entries and the team
            // name.
            UserAccount user = UserManager.getInstance().getCurrentUserAccount();
            HashSet<GUID> owners = new HashSet<>();
            owners.add( user.getID() );
            HashSet<GUID> members = new HashSet<>();
            members.add( user.getID() );
            // The display name is the fallback. A user with display name "Sales Desk" and no first
            // name gets the team name Team "Sales Desk", with the quotes included.
            String name = user.getDisplayName();
            String firstname = user.getValue( UsersAndGroups.FIELD_FIRSTNAME );
            if( !StringFunctions.isEmpty( firstname ) )
            {
                name = firstname;
            }
            // The same single id appears in both the member set and the owner set, so the creator
            // is both.
            MeetUpTeam newTeam = MeetUpTeam.create( GUID.generateNew(), "Team \"" + name + "\"", members, null, owners, null );
            MeetUpManager.getInstance().saveTeam( newTeam );
            // Each new team gets exactly one channel here, and its id is what the response
            // carries.
            MeetUpChannel generalChannel = MeetUpChannel.create( GUID.generateNew(), newTeam.getId(), "General", null, null, null );
            MeetUpManager.getInstance().saveChannel( generalChannel );
            channelId = generalChannel.getId();
        }

        return new CreateFirstTeamResponse(channelId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.createfirstteam";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data ) throws IOException
    {
        return createFirstTeam( req, res, (Void)data );
    }

}
