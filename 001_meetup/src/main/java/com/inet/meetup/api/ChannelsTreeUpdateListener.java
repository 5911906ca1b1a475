package com.inet.meetup.api;

import com.inet.annotations.InternalApi;

/**
 * Interface which is notified when there must be an update of the client side
 * teams and channels UI tree.
 */
@InternalApi
public interface ChannelsTreeUpdateListener
{

    /**
     * Teams/Channels configuration has changed
     */
    void onChannelsTreeChanged();

}
