package com.inet.meetup.example;

import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.integration.ticketlist.MeetUpInTicketsServerPlugin;
import com.inet.server.HostServer;

/**
 * Starts the host stand-in with the MeetUp plug-ins and serves them on 127.0.0.1.
 */
public class Start
{
    /**
     * @param args settings "port=8080", "data=data", "users=stubs/users.json" (see README)
     * @throws Exception if the server cannot start
     */
    public static void main( String[] args ) throws Exception
    {
        HostServer.start( args, new MeetUpServerPlugin(), new MeetUpInTicketsServerPlugin() );
    }
}
