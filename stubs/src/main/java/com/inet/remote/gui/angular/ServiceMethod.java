/* Stand-in of the host platform: a method the web client calls by name. */
package com.inet.remote.gui.angular;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service method: type 1 reads its JSON request into I and answers O as JSON; type 2 writes the answer itself.
 * @param <I> the request type
 * @param <O> the response type
 */
public abstract class ServiceMethod<I, O>
{
    /**
     * @return the name the client calls
     */
    public abstract String getMethodName();

    /**
     * @return 1 for JSON in and out, 2 for a method that writes the response itself
     */
    public abstract short getMethodType();

    /**
     * Runs the method.
     * @param req the request
     * @param res the response
     * @param data the request data, read into I
     * @return the answer, written as JSON for type 1
     * @throws IOException on errors
     */
    public abstract Object invoke( HttpServletRequest req, HttpServletResponse res, Object data ) throws IOException;

    /**
     * @return I, the type the request is read into
     */
    public Type getRequestType()
    {
        return ( (ParameterizedType)getClass().getGenericSuperclass() ).getActualTypeArguments()[0];
    }
}
