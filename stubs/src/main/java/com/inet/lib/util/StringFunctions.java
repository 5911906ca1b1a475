/* Stand-in of the host platform: string helpers. */
package com.inet.lib.util;

/**
 * String helpers.
 */
public class StringFunctions
{
    /**
     * @param s a string
     * @return true for null or ""
     */
    public static boolean isEmpty( String s )
    {
        return s == null || s.isEmpty();
    }
}
