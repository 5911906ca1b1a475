/* Stand-in of the host platform: a servlet of a plug-in, served under its path. */
package com.inet.http;

/**
 * A servlet of a plug-in.
 */
public interface PluginServlet
{
    /**
     * @return the path the servlet is served under, e.g. "/meetup"
     */
    String getPath();
}
