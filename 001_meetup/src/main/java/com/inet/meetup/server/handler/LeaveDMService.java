package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.server.data.LeaveDMRequest;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Let the current user leave a DM channel.
 *
 */
public class LeaveDMService extends ServiceMethod<LeaveDMRequest, Void> {

    /**
     * Let the current user leave a DM channel. delete the DM if no users are left or no message exists.
     *
     * @param request the request
     * @param response the response to write to
     * @param leaveDMRequest the request containing information about the dm to leave.
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void leaveDirectMessage( HttpServletRequest request, HttpServletResponse response,
                                    LeaveDMRequest leaveDMRequest ) throws IOException
    {

        GUID channelId = leaveDMRequest.getChannelId();
        GUID me = UserManager.getInstance().getCurrentUserAccountID();

        MeetUpManager meetup = MeetUpManager.getInstance();
        MeetUpChannel channel = meetup.getChannel( channelId );
        if( channel != null && MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( channel.getTeamId() ) )
        {
            HashSet<GUID> memberIds = channel.getMemberUserIds();
            if( memberIds != null )
            {
                memberIds.remove( me );
            }
            channel.setMemberUserIds( memberIds );

            if( memberIds == null || memberIds.isEmpty() || !meetup.hasMessagesInChannel( channelId ) )
            {
                //destroy the channel
                meetup.deleteChannel( MeetUpManager.DIRECTMESSAGE_TEAM_ID, channelId );
            }
            else
            {
                meetup.saveChannel( channel );
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.leavedm";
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
        return leaveDirectMessage( req, res, (LeaveDMRequest)data );
    }

}
