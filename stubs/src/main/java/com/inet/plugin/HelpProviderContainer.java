/* Stand-in of the host platform: collects the help providers of the plug-ins. */
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The help providers.
 */
public class HelpProviderContainer
{
    private final List<HelpProviderImpl> providers = new CopyOnWriteArrayList<>();

    /**
     * @param provider a help provider
     */
    public void add( HelpProviderImpl provider )
    {
        providers.add( provider );
    }

    /**
     * @param key a help key
     * @return the provider of that key, or null
     */
    public HelpProviderImpl get( String key )
    {
        return providers.stream().filter( p -> p.getKey().equals( key ) ).findFirst().orElse( null );
    }
}
