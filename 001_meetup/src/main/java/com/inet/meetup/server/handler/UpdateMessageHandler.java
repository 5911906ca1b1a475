package com.inet.meetup.server.handler;

import com.inet.lib.util.StringFunctions;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.server.data.UpdateMessageRequest;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The update message function.
 */
public class UpdateMessageHandler extends ServiceMethod<UpdateMessageRequest, Void>
{

    /**
     * Update the text of an existing message.
     *
     * @param req the servlet request
     * @param res response
     * @param data the data
     * @return the response
     * @throws IOException if an input or output exception occurred
     */
    public Void updateMessage( HttpServletRequest req, HttpServletResponse res, UpdateMessageRequest data )
            throws IOException
    {
        MeetUpManager meetUpManager = MeetUpManager.getInstance();

        // prepare and update message
        String text = data.getText();
        if (!StringFunctions.isEmpty(text))
        {
            text = text.replace('\u00a0', ' ');
        }
        meetUpManager.updateMessage(data.getChannelId(), data.getMessageId(), text);
        return null;
    }

    @Override
    public String getMethodName()
    {
        return "meetup.updatemessage";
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
        return updateMessage(req, res, (UpdateMessageRequest)data);
    }
}
