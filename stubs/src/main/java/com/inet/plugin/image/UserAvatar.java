/* Stand-in of the host platform: user avatars, PNG circles with initials drawn with Java2D. */
package com.inet.plugin.image;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Avatars of users.
 */
public class UserAvatar
{
    /**
     * @param userId a user
     * @param size the size in pixels
     * @return a PNG circle with the initials of the user, or null if the user is unknown
     * @throws IOException on encoding errors
     */
    public static byte[] getCircleAvatar( GUID userId, int size ) throws IOException
    {
        UserAccount user = UserManager.getInstance().getUserAccount( userId );
        if( user == null )
        {
            return null;
        }
        String initials = Arrays.stream( user.getDisplayName().trim().split( "\\s+" ) ).filter( s -> !s.isEmpty() ).limit( 2 )
                        .map( s -> s.substring( 0, 1 ).toUpperCase() ).collect( Collectors.joining() );
        return getGeneratedCircleAvatar( initials, size );
    }

    /**
     * @param text the text in the circle
     * @param size the size in pixels
     * @return a PNG circle with the text
     * @throws IOException on encoding errors
     */
    public static byte[] getGeneratedCircleAvatar( String text, int size ) throws IOException
    {
        BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = image.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g.setColor( new Color( 0x3f7fbf ) );
        g.fillOval( 0, 0, size, size );
        g.setColor( Color.WHITE );
        g.setFont( new Font( Font.SANS_SERIF, Font.BOLD, Math.max( 1, size * 2 / 5 ) ) );
        FontMetrics metrics = g.getFontMetrics();
        g.drawString( text, ( size - metrics.stringWidth( text ) ) / 2, ( size - metrics.getHeight() ) / 2 + metrics.getAscent() );
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( image, "png", out );
        return out.toByteArray();
    }
}
