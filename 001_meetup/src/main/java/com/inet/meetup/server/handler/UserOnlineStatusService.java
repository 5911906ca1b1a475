package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.OnlineStatus;
import com.inet.meetup.api.model.UserStatus;
import com.inet.meetup.server.data.GetUserOnlineStatusRequest;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get the online status of a user.
 *
 */
public class UserOnlineStatusService extends ServiceMethod<GetUserOnlineStatusRequest, UserStatus> {

    /**
     * get the online status.
     *
     * @param request the request
     * @param response the response to write to
     * @param getUserOnlineStatusRequest the request to get the user status from
     * @return userstatus
     * @throws IOException if communication fails
     */
    public UserStatus getUserOnlineStatus( HttpServletRequest request, HttpServletResponse response,
                                           GetUserOnlineStatusRequest getUserOnlineStatusRequest )
            throws IOException
    {
        if( !SystemPermissionChecker.checkAccess( MeetUpPermissions.PERMISSION_MEETUP ) )
        {
            return null;
        }
        GUID userId = getUserOnlineStatusRequest.getUserId();
        if( userId == null )
        {
            return null;
        }
        if( !SystemPermissionChecker.hasAnyPermission( userId, MeetUpPermissions.PERMISSION_MEETUP ) )
        {
            // prohibit to get status of users that not have access to meetup.
            return null;
        }
        UserStatus status = MeetUpManager.getInstance().getUserStatus( userId );

        if( status == null )
        {
            status = new UserStatus( userId, OnlineStatus.offline, null );
        }
        if( status.getStatus() == OnlineStatus.invisible && !userId.equals( UserManager.getInstance().getCurrentUserAccountID() ) )
        {
            //Use offline status if user has status invisible, except to himself
            status = new UserStatus( userId, OnlineStatus.offline, status.getCustomStatus() );
        }
        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.getuseronlinestatus";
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
        return getUserOnlineStatus( req, res, (GetUserOnlineStatusRequest)data );
    }

}
