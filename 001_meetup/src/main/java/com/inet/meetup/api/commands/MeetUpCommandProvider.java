package com.inet.meetup.api.commands;

import com.inet.annotations.InternalApi;

import java.util.List;

/**
 * Provides the descriptions of commands that are offered to the user.
 */
@InternalApi
public interface MeetUpCommandProvider
{
    /**
     * @return the commands that are offered by this command provider
     */
    public List<CommandDescription> getCommands();
}
