/* Stand-in of the host platform: provides the help page of a key, the resource help/KEY.html beside the subclass. */
package com.inet.plugin.help;

import com.inet.permissions.Permission;

import java.net.URL;

/**
 * A help provider; subclass it, the page is the resource help/KEY.html in the subclass's package.
 */
public abstract class HelpProviderImpl
{
    private final String key;

    private final int helpId;

    private final Permission[] permissions;

    /**
     * @param key the help key
     * @param helpId the id of the help
     * @param permissions the permissions that a reader needs (any of them)
     */
    public HelpProviderImpl( String key, int helpId, Permission[] permissions )
    {
        this.key = key;
        this.helpId = helpId;
        this.permissions = permissions;
    }

    /**
     * @return the help key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the permissions a reader needs (any of them)
     */
    public Permission[] getPermissions()
    {
        return permissions;
    }

    /**
     * @return the page, or null
     */
    public URL getPage()
    {
        return getClass().getResource( "help/" + key + ".html" );
    }
}
