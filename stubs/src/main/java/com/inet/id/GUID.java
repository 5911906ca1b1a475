/* Stand-in of the host platform: an immutable id of lower-case letters and digits. */
package com.inet.id;

import java.security.SecureRandom;

/**
 * An id: a non-empty string of [0-9a-z]; new ids have 25 characters.
 */
public final class GUID
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz";

    private final String value;

    private GUID( String value )
    {
        this.value = value;
    }

    /**
     * @return a new random id of 25 characters
     */
    public static GUID generateNew()
    {
        char[] chars = new char[25];
        for( int i = 0; i < chars.length; i++ )
        {
            chars[i] = DIGITS.charAt( RANDOM.nextInt( DIGITS.length() ) );
        }
        return new GUID( new String( chars ) );
    }

    /**
     * Parses an id.
     * @param s the string form
     * @return the id
     * @throws IllegalArgumentException if s is null, empty or holds other characters than [0-9a-z]
     */
    public static GUID valueOf( String s )
    {
        if( s == null || !s.matches( "[0-9a-z]+" ) )
        {
            throw new IllegalArgumentException( "Not a GUID: " + s );
        }
        return new GUID( s );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GUID && ( (GUID)obj ).value.equals( value );
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return value;
    }
}
