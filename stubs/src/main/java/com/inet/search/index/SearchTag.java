/* Stand-in of the host platform: a searchable tag of an index. */
package com.inet.search.index;

/**
 * A tag: key and display name.
 */
public class SearchTag
{
    private final String key;

    private final String displayName;

    /**
     * @param key the key
     * @param displayName the display name
     */
    public SearchTag( String key, String displayName )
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
