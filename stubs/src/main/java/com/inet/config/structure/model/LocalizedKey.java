/* Stand-in of the host platform: a key with its display name. */
package com.inet.config.structure.model;

/**
 * A key and its display name.
 */
public class LocalizedKey
{
    private String key;

    private String displayName;

    private LocalizedKey()
    {
        // for json
    }

    /**
     * Creates a pair.
     * @param key the key
     * @param displayName the display name
     */
    public LocalizedKey( String key, String displayName )
    {
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the display name
     */
    public String getDisplayName()
    {
        return displayName;
    }
}
