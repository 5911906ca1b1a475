/* Stand-in of the host platform: the servlet of a web GUI application, with its own service methods. */
package com.inet.remote.gui.angular;

import com.inet.http.PluginServlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web GUI application served under a path.
 */
public abstract class AngularApplicationServlet implements PluginServlet
{
    private final String path;

    private final List<ServiceMethod<?, ?>> serviceMethods = new CopyOnWriteArrayList<>();

    /**
     * @param path the path, e.g. "/meetup"
     */
    public AngularApplicationServlet( String path )
    {
        this.path = path;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    /**
     * @param m a service method of this application
     */
    public void addServiceMethod( ServiceMethod<?, ?> m )
    {
        serviceMethods.add( m );
    }

    /**
     * @return the service methods of this application
     */
    public List<ServiceMethod<?, ?>> getServiceMethods()
    {
        return serviceMethods;
    }

    /**
     * Answers a GET of the application.
     * @param req the request
     * @param resp the response
     * @param path the path below the application's
     * @param pathParameter the parameters of the path
     * @throws IOException on errors
     */
    public abstract void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> pathParameter ) throws IOException;
}
