/*
 * Offers one command entry with an empty name and a localized help text, which the default
 * handler's card lists as the bare "/".
 */
package com.inet.meetup.api.commands;

import com.inet.annotations.InternalApi;
import com.inet.meetup.MeetUpServerPlugin;

import java.util.Collections;
import java.util.List;

@InternalApi
public class DefaultCommandProvider implements MeetUpCommandProvider
{

    @Override
    public List<CommandDescription> getCommands()
    {
        return Collections.singletonList( new CommandDescription( "", MeetUpServerPlugin.MSG_SERVER.getMsg( "meetup.commands.usage.helptext" ) ) );
    }
}
