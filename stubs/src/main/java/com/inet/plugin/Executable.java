/* Stand-in of the host platform: a piece of work. */
package com.inet.plugin;

/**
 * Work to run.
 */
public interface Executable
{
    /**
     * Runs the work.
     */
    void execute();
}
