package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.meetup.api.model.ClientInChannelState;
import com.inet.meetup.api.model.MeetUpMessage;

import java.util.List;
import java.util.Set;

/**
 * A {@link ChannelListener} is used to notify individual clients about changes of a channel.
 */
@InternalApi
public interface ChannelListener
{
    /**
     * The users in this channel have changed
     *
     * @param channelInfo State of the client in the channel.
     */
    void onMembersChanged(ClientInChannelState channelInfo);

    /**
     * The messages of this channel have changed
     *
     * @param channelID         the ID of the channel
     * @param messages          the current channel messages history to be displayed on the client
     * @param newChangedMessage the changed messages
     * @param firstMessageLoaded <code>true</code> if the first message of the channel is already loaded
     * @param lastMessageLoaded <code>true</code> if the last message of the channel is already loaded
     */
    void onMessageListChanged( GUID channelID, List<GUID> messages, Set<MeetUpMessage> newChangedMessage, boolean firstMessageLoaded, boolean lastMessageLoaded);


    /**
     * This channel is now read or unread.
     *
     * @param channelID the ID of the channel
     * @param unread true if the channel has unread messages.
     */
    void channelSetUnread(GUID channelID, boolean unread);

    /**
     * A new 'users writing' event occurred
     *
     * @param writingUsers a list of 'users writing'
     */
    void onUsersWriting(Set<GUID> writingUsers);

}
