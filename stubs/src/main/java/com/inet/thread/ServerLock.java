/* Stand-in of the host platform: a held lock, released on close. */
package com.inet.thread;

import java.util.concurrent.locks.Lock;

/**
 * A lock that is held until closed.
 */
public class ServerLock implements AutoCloseable
{
    private final Lock lock;

    ServerLock( Lock lock )
    {
        this.lock = lock;
        lock.lock();
    }

    @Override
    public void close()
    {
        lock.unlock();
    }
}
