/*
 * Describes the MeetUp application module. It supplies a localized name and description, the
 * /meetup path also used by MeetUpAngularServlet, an icon chosen by size, the MeetUp permission it
 * requires, and a black color.
 */
package com.inet.meetup.server;

import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

/**
 * The {@link AngularModule} used in the MeetUp Plugin
 */
public class MeetUpModule extends AngularModule
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return MeetUpServerPlugin.MSG_PLUGIN.getMsg( "plugin.id" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return "/meetup";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return MeetUpServerPlugin.MSG_PLUGIN.getMsg( "plugin.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int size )
    {
        // Picks the smallest bundled icon that is at least the requested size, so 20 gives the 24
        // pixel icon and 100 gives 128; a size of 16 or less, including zero and negative values,
        // gets the 16 pixel icon.
        if( size <= 16 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_16.png" );
        }
        if( size <= 24 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_24.png" );
        }
        if( size <= 32 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_32.png" );
        }
        if( size <= 48 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_48.png" );
        }
        if( size <= 64 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_64.png" );
        }
        if( size <= 96 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_96.png" );
        }
        if( size <= 128 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_128.png" );
        }
        if( size <= 256 )
        {
            return getClass().getResource( "/com/inet/meetup/images/meetup_256.png" );
        }
        // Any size above 256 gets the largest icon, 512 pixels, even when more was requested.
        return getClass().getResource( "/com/inet/meetup/images/meetup_512.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission()
    {
        return MeetUpPermissions.PERMISSION_MEETUP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor()
    {
        // Black, given as a hex RGB string.
        return "#000000";
    }
}
