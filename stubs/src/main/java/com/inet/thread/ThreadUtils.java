/* Stand-in of the host platform: named read/write locks. */
package com.inet.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A reentrant read/write lock per key (equal keys share one).
 */
public class ThreadUtils
{
    private static final Map<Object, ReentrantReadWriteLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * @param key the key
     * @return the held read lock of the key
     */
    public static ServerLock getReadLock( Object key )
    {
        return new ServerLock( LOCKS.computeIfAbsent( key, k -> new ReentrantReadWriteLock() ).readLock() );
    }

    /**
     * @param key the key
     * @return the held write lock of the key
     */
    public static ServerLock getWriteLock( Object key )
    {
        return new ServerLock( LOCKS.computeIfAbsent( key, k -> new ReentrantReadWriteLock() ).writeLock() );
    }
}
