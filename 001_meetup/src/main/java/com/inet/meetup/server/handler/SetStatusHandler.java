package com.inet.meetup.server.handler;

import com.inet.http.websocket.WebSocketEventData;
import com.inet.id.GUID;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.OnlineStatus;
import com.inet.meetup.api.model.UserStatus;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the status of the current user.
 *
 */
public class SetStatusHandler extends ServiceMethod<UserStatus, Void>
{

    /**
     * Save the status and send it to all connected clients.
     *
     * @param req The servlet request
     * @param res response
     * @param data the data
     * @return the response
     * @throws IOException if an input or output exception occurred
     */
    public Void setStatus( HttpServletRequest req, HttpServletResponse res, UserStatus data )
            throws IOException
    {
        MeetUpManager meetUpManager = MeetUpManager.getInstance();

        // only the status of the current user can be set
        GUID currentUserId = UserManager.getInstance().getCurrentUserAccountID();
        if (data == null || currentUserId == null || !currentUserId.equals(data.getId()))
        {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Access not granted");
            return null;
        }
        meetUpManager.saveUserStatus(data);

        // send it back to all connected clients of the current user
        UserStatus status = meetUpManager.getUserStatus(UserManager.getInstance().getCurrentUserAccountID());
        if (status == null)
        {
            status = new UserStatus(UserManager.getInstance().getCurrentUserAccountID(), OnlineStatus.online, null);
        }
        final UserStatus userStatus = status;
        Set<String> connectedSockets = MeetUpManager.getInstance().getConnectedUsers().get(data.getId());
        if (connectedSockets != null)
        {
            connectedSockets.forEach(socketId -> {
                WebSocketEventHandler.getInstance().sendEvent(socketId, () -> {
                    return new WebSocketEventData("meetup.currentuserstatus", userStatus);
                });
            });
        }

        return null;
    }

    @Override
    public String getMethodName()
    {
        return "meetup.setstatus";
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
        return setStatus(req, res, (UserStatus)data);
    }
}
