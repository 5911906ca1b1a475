package com.inet.meetup.server.handler;

import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.server.data.DeleteMessageRequest;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delete a message service.
 *
 */
public class DeleteMessageService extends ServiceMethod<DeleteMessageRequest, Void> {

    /**
     * Delete a message.
     *
     * @param request the request
     * @param response the response to write to
     * @param deleteMessage data about the messages channel an id
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void deleteMessage( HttpServletRequest request, HttpServletResponse response, DeleteMessageRequest deleteMessage )
            throws IOException
    {
        MeetUpManager.getInstance().deleteMessage( deleteMessage.getChannelId(), deleteMessage.getMessageId() );
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.deletemessage";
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
        return deleteMessage( req, res, (DeleteMessageRequest)data );
    }

}
