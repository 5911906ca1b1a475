/* Stand-in of the host platform: what the page of a web GUI module is made of. */
package com.inet.remote.gui.angular;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The page of a module: its template, name and scripts.
 */
public class ModuleMetaData
{
    private final String path;

    private final URL templateUrl;

    private String name;

    private boolean pwaEnabled;

    private boolean showPwaPrompt;

    private final List<String> jsPaths = new ArrayList<>();

    /**
     * @param path the path of the module
     * @param templateUrl the HTML template of the page
     */
    public ModuleMetaData( String path, URL templateUrl )
    {
        this.path = path;
        this.templateUrl = templateUrl;
    }

    /**
     * @param name the module name shown on the page
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * @param enabled whether the page can be installed as a web app
     */
    public void setPWAEnabled( boolean enabled )
    {
        this.pwaEnabled = enabled;
    }

    /**
     * @param show whether the page offers to install itself
     */
    public void setShowPwaPrompt( boolean show )
    {
        this.showPwaPrompt = show;
    }

    /**
     * @param jsPath a script of remotegui the page loads
     */
    public void addJsPath( String jsPath )
    {
        jsPaths.add( jsPath );
    }

    /**
     * @return the HTML template
     */
    public URL getTemplateUrl()
    {
        return templateUrl;
    }

    /**
     * @return the module name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the scripts the page loads
     */
    public List<String> getJsPaths()
    {
        return jsPaths;
    }
}
