package com.inet.meetup.api.commands;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;

/**
 * Handles commands that are typed by the user in a channel.
 */
@InternalApi
public interface MeetUpCommandHandler
{
    /**
     * Handler a single command that has been typed by the user.
     * 
     * @param channelId the channel that this command is send to.
     * @param userId the user that executes this command
     * @param cmd the full command with command name and its data and arguments. e.g. <code>giphy channeladmin</code>
     * @return true, if the handler has handled this command. Other handler should not try to execute it. Return false is the handler function is
     *         not able to handle this command.
     */
    public boolean handleCommandMessage( GUID channelId, GUID userId, String cmd );
}
