/* Stand-in of the host platform: a version, a value equal by its text. */
package com.inet.shared.utils;

/**
 * A version.
 */
public final class Version
{
    private final String version;

    /**
     * @param version the text, e.g. "21.10"
     */
    public Version( String version )
    {
        this.version = version;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof Version && ( (Version)obj ).version.equals( version );
    }

    @Override
    public int hashCode()
    {
        return version.hashCode();
    }

    @Override
    public String toString()
    {
        return version;
    }
}
