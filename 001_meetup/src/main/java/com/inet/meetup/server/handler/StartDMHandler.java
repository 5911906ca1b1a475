package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.server.data.StartDMRequest;
import com.inet.meetup.server.data.StartDMResponse;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start direct message function.
 */
public class StartDMHandler extends ServiceMethod<StartDMRequest, StartDMResponse>
{

    /**
     * Get the direct message channel with the given user.
     *
     * @param req the servlet request
     * @param res response
     * @param data the data
     * @return the response, or null if the user has no MeetUp permission
     * @throws IOException if an input or output exception occurred
     */
    public StartDMResponse startDM( HttpServletRequest req, HttpServletResponse res, StartDMRequest data )
            throws IOException
    {
        GUID secondId = data.getUserId();
        if (SystemPermissionChecker.hasAnyPermission(secondId, MeetUpPermissions.PERMISSION_MEETUP))
        {
            MeetUpChannel channel = MeetUpManager.getInstance().getDirectMessageChannel(secondId);
            return new StartDMResponse(channel.getId());
        }
        return null;
    }

    @Override
    public String getMethodName()
    {
        return "meetup.startdm";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data )
            throws IOException
    {
        return startDM(req, res, (StartDMRequest)data);
    }
}
