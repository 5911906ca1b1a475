package com.inet.meetup.server.handler;

import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The icon service serves the icon of the type of a supplied group.
 *
 */
public class GroupIconService extends ServiceMethod<Void, Void> {

    /**
     * Serve the group icon.
     * 
     * @param request the request
     * @param response the response to write to
     * @param data no data
     * @return null
     * @throws IOException if writing to response fails
     */
    public Void serveGroupIcon( HttpServletRequest request, HttpServletResponse response, Void data ) throws IOException
    {
        GUID groupId = GUID.valueOf( request.getParameter( "groupid" ) );
        UserGroupInfo group = UserGroupManager.getInstance().getGroup( groupId );
        if( group != null )
        {
            GroupType type = group.getType();
            List<GroupTypeDef> groupTypes = ServerPluginManager.getInstance().get( GroupTypeDef.class );
            for( GroupTypeDef def : groupTypes )
            {
                if( type.equals( def.getGroupType() ) )
                {
                    AngularContentService.serveStaticContent( request, response, def.getIconURL( 16 ), "/meetup", true );
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "meetup.groupicon";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data ) throws IOException
    {
        return serveGroupIcon( req, res, (Void)data );
    }

}
