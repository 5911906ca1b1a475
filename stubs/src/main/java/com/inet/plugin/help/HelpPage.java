/* Stand-in of the host platform: an entry of the help navigation. */
package com.inet.plugin.help;

/**
 * A help page of the navigation.
 */
public class HelpPage
{
}
