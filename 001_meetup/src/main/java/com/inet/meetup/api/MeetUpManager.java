package com.inet.meetup.api;

import com.inet.annotations.InternalApi;
import com.inet.editor.HtmlConverter;
import com.inet.http.ClientMessageException;
import com.inet.http.websocket.WebSocketConnectionListener;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.model.ClientInChannelState;
import com.inet.meetup.api.model.ClientTreeState;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpMessage;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.api.model.OnlineStatus;
import com.inet.meetup.api.model.UISettings;
import com.inet.meetup.api.model.UserMetaData;
import com.inet.meetup.api.model.UserStatus;
import com.inet.meetup.server.MessageFormatter;
import com.inet.meetup.server.persistence.AttachmentPersistence;
import com.inet.meetup.server.persistence.ChannelPersistence;
import com.inet.meetup.server.persistence.MessagePersistence;
import com.inet.meetup.server.persistence.TeamPersistence;
import com.inet.meetup.server.persistence.UISettingsPersistence;
import com.inet.meetup.server.persistence.UserMetaDataPersistence;
import com.inet.meetup.server.persistence.UserStatusPersistence;
import com.inet.notification.Notification;
import com.inet.notification.NotificationManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchID;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.user.search.SearchTagActive;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Main interface to the MeetUp backend
 */
@InternalApi
public class MeetUpManager {

    /**
     * The hidden team that holds all direct message channels. hasAtLeastOneTeam ignores it, and
     * getDirectMessageChannel creates it on demand.
     */
    public static final GUID DIRECTMESSAGE_TEAM_ID = GUID.valueOf( "meetupdirectmessages" ); //$NON-NLS-1$

    private TeamPersistence teamStore = new TeamPersistence();

    private ChannelPersistence channelStore = new ChannelPersistence();

    private MessagePersistence messageStore = new MessagePersistence();

    private UserStatusPersistence userStatusStore = new UserStatusPersistence();

    private AttachmentPersistence attachmentStore = new AttachmentPersistence();

    private UISettingsPersistence uiSettingsStore = new UISettingsPersistence();

    private UserMetaDataPersistence userMetaDataStore = new UserMetaDataPersistence();

    /**
     * Keyed by user. Each set holds the client ids registered for tree updates. Entries are
     * removed when a user's last client leaves.
     */
    private Map<GUID, Set<String>> connectedClientIdsByUser = new ConcurrentHashMap<>();

    /**
     * Keyed by websocket client id. Both state maps are cleaned up when the connection closes.
     */
    private Map<String, ClientTreeState> clientTreeStates = new ConcurrentHashMap<>();

    private Map<String, ClientInChannelState> clientChannelStates = new ConcurrentHashMap<>();

    // created lazily in notifyListeners
    private List<MeetUpMessageListener> messageListeners;

    private MeetUpManager()
    {
        // Hooks for installing websocket connection listeners
        WebSocketEventHandler.getInstance().addConnectionListener( new WebSocketConnectionListener()
        {
            @Override
            public void connectionOpened( String clientId )
            {
                // nothing
            }

            @Override
            public void connectionClosed( String clientId )
            {
                // The state must be read before leaveChannel removes it, or the channel id would
                // be lost. Once it is removed, the closed client no longer counts as writing, so
                // the other clients get a writing list without it.
                ClientInChannelState inChannelState = clientChannelStates.get( clientId );
                leaveChannel( clientId );
                unregisterFromChannelTreeUpdates( clientId );
                if( inChannelState != null )
                {
                    notifyUsersWriting( inChannelState.getChannelId() );
                }
            }
        } );
    }

    /**
     * Get the singleton of this class
     *
     * @return the singleton
     */
    @Nonnull
    public static MeetUpManager getInstance()
    {
        return InstanceHolder.getInstance();
    }

    /**
     * Singleton holder
     */
    static class InstanceHolder
    {
        private static volatile MeetUpManager instance;

        /**
         * Get the singleton of this class
         *
         * @return the instance
         */
        @Nonnull
        public static MeetUpManager getInstance()
        {
            // The re-check under the lock keeps two threads that both saw null from each building
            // a manager, which would register the websocket listener twice.
            if( instance == null )
            {
                synchronized( MeetUpManager.class )
                {
                    if( instance == null )
                    {
                        instance = new MeetUpManager();
                    }
                }
            }
            return instance;
        }

    }

    /**
     * Is there at least one team (that is not the team for direct messages)
     *
     * @return true if there is at least one team
     */
    public boolean hasAtLeastOneTeam()
    {
        List<MeetUpTeam> allTeams = teamStore.getAllTeams();
        // Removing entries changes the list returned by the store, which is not returned to the
        // caller.
        allTeams.removeIf( team -> DIRECTMESSAGE_TEAM_ID.equals( team.getId() ) );
        return !allTeams.isEmpty();
    }

    /**
     * Get all teams which are available or administrable for the current user
     *
     * @return List of teams the user can access
     */
    public List<MeetUpTeam> getTeams()
    {
        List<MeetUpTeam> allTeams = teamStore.getAllTeams();
        // A team is kept if it is available or the current user administers it.
        allTeams.removeIf( team -> !team.isAvailable() && !team.isAdmin() );
        return allTeams;
    }

    /**
     * Get a team
     *
     * @param teamId the ID of the team
     * @return the team (or null if not found or no access)
     */
    public MeetUpTeam getTeam( GUID teamId )
    {
        MeetUpTeam team = teamStore.getTeam( teamId );
        // Same access rule as getTeams. A team that exists but is not accessible returns null,
        // just like a missing one.
        if( team != null && (team.isAvailable() || team.isAdmin()) )
        {
            return team;
        }
        return null;
    }

    /**
     * Get a List of all channels in a team (also the archived ones). There is no permission check.
     *
     * @param teamId the ID of the parent team
     * @return list of all channels, maybe empty
     */
    public List<MeetUpChannel> getAllChannelsInTeam( GUID teamId )
    {
        return channelStore.getAllChannelsInTeam( teamId );
    }

    /**
     * Get a List of all channels in a team which are available
     *
     * @param teamId the ID of the parent team
     * @return authorized list of channels, maybe empty
     */
    public List<MeetUpChannel> getChannels( GUID teamId )
    {
        List<MeetUpChannel> allChannelsInTeam = channelStore.getAllChannelsInTeam( teamId );
        allChannelsInTeam.removeIf( channel -> !channel.isAvailable() );
        return allChannelsInTeam;
    }

    /**
     * Get a channel
     *
     * @param channelId the ID of the channel
     * @return the channel (or null if not found)
     */
    public MeetUpChannel getChannel( GUID channelId )
    {
        return channelStore.getChannel( channelId );
    }

    /**
     * Get the currently connected users
     * we use a map from userId to connectionIds here to have a way to close all connections of a user
     *
     * @return map userId to connectionIds
     */
    public Map<GUID, Set<String>> getConnectedUsers()
    {
        // Returns the live map, not a copy, so callers see later changes and any change they make
        // affects this manager.
        return connectedClientIdsByUser;
    }

    /**
     * Get a list of all users in a given channel
     *
     * @param channelId the ID of the channel
     * @return list of all users (maybe empty)
     */
    public Set<UserStatus> getUsersInChannel( GUID channelId )
    {
        MeetUpChannel channel = getChannel( channelId );
        if( channel != null )
        {
            Set<GUID> memberIds = channel.getAllMemberIds();
            if( memberIds == null )
            {
                // no user limit -> take all who can see the team
                MeetUpTeam team = getTeam( channel.getTeamId() );
                if( team != null )
                {
                    memberIds = team.getAllMemberIds();
                }
            }
            // An empty member set is handled like a missing one. Only currently connected users
            // are listed then, not the whole team.
            if( memberIds == null || memberIds.isEmpty() )
            {
                return connectedClientIdsByUser
                        .keySet()
                        .stream()
                        .map( userId -> {
                            UserStatus userStatus = userStatusStore.getUserStatus( userId );
                            if( userStatus == null )
                            {
                                // A connected user who never stored a status counts as online,
                                // while invisible and offline users are left out of this list.
                                userStatus = new UserStatus( userId, OnlineStatus.online, null );
                            }
                            else if( userStatus.getStatus() == OnlineStatus.invisible
                                    || userStatus.getStatus() == OnlineStatus.offline )
                            {
                                // is this the right solution?
                                userStatus = null;
                            }
                            return userStatus;
                        } )
                        .filter( userStatus -> userStatus != null )
                        .collect( Collectors.toSet() );
            }
            // Listed members need the MeetUp permission. A member who is not connected or is
            // invisible is reported as offline, with the custom status kept.
            return memberIds
                    .stream()
                    .filter( userId -> SystemPermissionChecker.hasAnyPermission( userId, MeetUpPermissions.PERMISSION_MEETUP ) )
                    .map( userId -> {
                        UserStatus userStatus = userStatusStore.getUserStatus( userId );
                        if( userStatus != null )
                        {
                            // Being absent from connectedClientIdsByUser is what makes a user show
                            // offline, whatever status is stored.
                            if( !connectedClientIdsByUser.containsKey( userStatus.getId() ) || userStatus.getStatus() == OnlineStatus.invisible )
                            {
                                userStatus = new UserStatus( userStatus.getId(), OnlineStatus.offline, userStatus.getCustomStatus() );
                            }
                        }
                        else
                        {
                            userStatus = new UserStatus( userId, OnlineStatus.offline, null );
                        }
                        return userStatus;
                    } )
                    .filter( userStatus -> userStatus != null )
                    .collect( Collectors.toSet() );
        }
        return Collections.emptySet();
    }

    /**
     * Register a client for channel tree updates
     *
     * @param clientId   the clientId of the client
     * @param treeUpdateListener  a listener which will be notified for updates
     */
    public void registerForChannelTreeUpdates( String clientId, GUID userId, ChannelsTreeUpdateListener treeUpdateListener )
    {
        // The tree state is stored before the first tree is sent, and the user is only added to
        // the connected users after that.
        ClientTreeState clientTreeState = new ClientTreeState( clientId, userId, treeUpdateListener );
        clientTreeStates.put( clientId, clientTreeState );
        try(ClientTreeStateScope scope = new ClientTreeStateScope( clientTreeState ))
        {
            treeUpdateListener.onChannelsTreeChanged();
        }

        //add user to the connectedClientIdsByUser map
        // The set is created and filled in one step, so a concurrent register or unregister of
        // another client of the user cannot drop this client.
        connectedClientIdsByUser.compute( userId, ( id, connections ) -> {
            Set<String> clientIds = connections == null ? ConcurrentHashMap.newKeySet() : connections;
            clientIds.add( clientId );
            return clientIds;
        } );

        // when a new user appears save him with status online
        UserStatus userStatus = userStatusStore.getUserStatus( userId );
        // A status is saved only on the first ever connection, so a stored status like dnd
        // survives reconnects.
        if( userStatus == null )
        {
            userStatusStore.saveUserStatus( new UserStatus( userId, OnlineStatus.online, null ) );
        }

        // call member changed listeners
        notifyMembersChanged( userId );
    }

    /**
     * deregister listener by connectionId
     *
     * @param clientId the clientId of the client
     */
    public void unregisterFromChannelTreeUpdates( String clientId )
    {
        // remove returns null for an unknown client, so calling this twice, or for a client that
        // never registered, does nothing.
        ClientTreeState clientTreeState = clientTreeStates.remove( clientId );
        if( clientTreeState != null )
        {
            //logout
            connectedClientIdsByUser.computeIfPresent( clientTreeState.getUserId(), ( id, connections ) -> {
                connections.remove( clientId );
                // The entry is removed once the last client is gone, so the user shows offline in
                // member lists (and to not have infinite users here).
                return connections.isEmpty() ? null : connections;
            } );
            notifyMembersChanged( clientTreeState.getUserId() );
        }
    }

    /**
     * Join a channel to listen for changed messages
     *
     * @param channelId           the ID of the channel
     * @param targetMessageId the message which is currently visible
     * @param clientId        the client which requested entering
     * @param userId          the ID of the user which requested entering
     * @param channelListener the listener which will receive updates
     */
    public void joinChannel( GUID channelId, GUID targetMessageId, String clientId, GUID userId, ChannelListener channelListener )
    {
        MeetUpChannel channel = getChannel( channelId );
        if( channel == null || !channel.isAvailable() )
        {
            throw new ClientMessageException( MeetUpServerPlugin.MSG_SERVER.getMsg( "error.channel.notavailable" ) ); //$NON-NLS-1$
        }
        MeetUpTeam team = getTeam( channel.getTeamId() );
        if( team == null || !team.isAvailable() )
        {
            throw new ClientMessageException( MeetUpServerPlugin.MSG_SERVER.getMsg( "error.channel.notavailable" ) ); //$NON-NLS-1$
        }
        ClientInChannelState inChannelState = new ClientInChannelState( clientId, channelId, userId, channelListener );
        // A client holds at most one channel state, so joining another channel replaces the
        // previous one.
        clientChannelStates.put( clientId, inChannelState );
        updateTargetMessage( targetMessageId, inChannelState, false );

        // The new client gets the member list right away and learns who is writing, and the other
        // clients learn about the join.
        channelListener.onMembersChanged( inChannelState );
        notifyUsersWriting( channelId );
    }

    /**
     * Sets the current target message for a client. If the target message is visibly changed this will notify the channel
     * listener. So this should be called if the scroll position is changed in the channel.
     * <p>
     * If null is set as the target message it is seen as the newest message in channel.
     *
     * @param messageId the id of the message, may be null
     * @param clientId  the client which requested set target
     */
    public void setClientTargetMessage( GUID messageId, String clientId )
    {
        ClientInChannelState clientInChannelState = clientChannelStates.get( clientId );
        // Does nothing if the client is not in a channel.
        updateTargetMessage( messageId, clientInChannelState, true );
    }

    /**
     * Sets the current target message for a client. If the target message is visibly changed this will notify the channel
     * listener. So this should be called if the scroll position is changed in the channel.
     * <p>
     * If null is set as the target message it is seen as the newest message in channel.
     *
     * @param messageId the id of the message, may be null
     * @param clientInChannelState inChannelState of the client, may be null
     * @param notify if true client channel listeners will be notified of changed messages
     */
    private void updateTargetMessage( GUID messageId, ClientInChannelState clientInChannelState, boolean notify )
    {
        if( clientInChannelState == null )
        {
            return;
        }
        // With notify set, a refresh runs only when the target really changed. On join (notify
        // false) it runs exactly once, even if the target is unchanged, so the new listener always
        // gets an initial message list.
        if( !Objects.equals( messageId, clientInChannelState.getTargetMessageId() ) )
        {
            clientInChannelState.setTargetMessageId( messageId );
            if( notify )
            {
                refreshVisibleMessages( clientInChannelState );
            }
        }
        if( !notify )
        {
            refreshVisibleMessages( clientInChannelState );
        }

        UserMetaData userMetaData = userMetaDataStore.getUserMetaData( clientInChannelState.getUserId() );
        if( userMetaData == null )
        {
            userMetaData = new UserMetaData();
        }

        //necessary to check if the message is newer than the last seen
        Long lastSeen = userMetaData.getChannelLastSeen().get( clientInChannelState.getChannelId() );

        // here we set the client lastSeen to the newest messageId on the last render
        // is this good or should it go in the observed target message?
        List<GUID> messageIds = messageStore.getMessageIds( clientInChannelState.getChannelId(), // channel
                messageId, // targetMessageId
                (messageId == null) ? -1 : 0, // below
                (messageId == null) ? 0 : 1 ); // above

        if( messageIds == null || messageIds.isEmpty() )
        {
            return;
        }
        // set last seen to here if null or is older than the lastSeen
        MeetUpMessage lastSeenMessage = messageStore.getMessage( clientInChannelState.getChannelId(), messageIds.get( 0 ) );

        if( lastSeenMessage == null )
        {
            return;
        }

        // Last seen only moves forward. Scrolling back to an older message never lowers it, so a
        // channel is not marked unread again.
        if( lastSeen == null || (lastSeenMessage.getCreated() > lastSeen) )
        {
            userMetaData.putChannelLastSeen( clientInChannelState.getChannelId(), lastSeenMessage.getCreated() );
            userMetaDataStore.saveUserMetaData( clientInChannelState.getUserId(), userMetaData );
        }

        // notify unread changed
        List<GUID> channelMessages = messageStore.getMessageIds( clientInChannelState.getChannelId(), null, -1, 0 );
        // Only when the message just seen is the newest in the channel is the channel marked read.
        // This goes to every client of this user, including clients that are in other channels.
        if( channelMessages.get( 0 ).equals( lastSeenMessage.getId() ) )
        {
            clientChannelStates.values().forEach( inChannelState -> {
                if( inChannelState.getUserId().equals( clientInChannelState.getUserId() ) )
                {
                    try(ClientInChannelStateScope ignore = new ClientInChannelStateScope( inChannelState ))
                    {
                        inChannelState.getChannelListener().channelSetUnread( clientInChannelState.getChannelId(), false );
                    }
                }
            } );
        }
    }


    private void refreshVisibleMessages( ClientInChannelState inChannelState )
    {
        GUID messageId = inChannelState.getTargetMessageId();
        List<GUID> messages = messageStore.getMessageIds( inChannelState.getChannelId(), messageId, -100, 102 );
        if( !messages.isEmpty() )
        {
            List<GUID> oldMessages = inChannelState.getVisibleMessageIds();
            inChannelState.setVisibleMessageIds( messages );
            // The update is skipped only when the id list is unchanged and every id has already
            // been sent in detail. updateMessage and deleteMessage remove ids from the known set,
            // which forces a resend here.
            if( oldMessages != null && oldMessages.equals( messages ) )
            {
                Set<GUID> knownMessages = inChannelState.getKnownMessages();
                if( knownMessages != null && knownMessages.containsAll( messages ) )
                {
                    return;
                }
            }
            boolean beginningReached, endReached;
            if( messageId == null )
            {
                endReached = true; // we are at the end
                // With no target only the newest ids are fetched, so the end is always reached.
                // 100 or more ids means older messages exist, and the first, extra id is dropped
                // before sending.
                beginningReached = messages.size() < 100;
                if( !beginningReached )
                {
                    messages.remove( 0 ); // remove the additional message
                }
            }
            else
            {
                int idx = messages.indexOf( messageId );
                // With a target, the fetch asks for up to 100 ids before it and 102 from it on,
                // one extra on each side to tell whether more exist. Example: idx 100 and size 202
                // gives endReached false (202 - 100 = 102) and beginningReached false, so both
                // extra ids are dropped, 200 ids are sent and the target sits at index 99. With
                // idx 40 and size 80 both flags are true and nothing is dropped.
                endReached = (messages.size() - idx) != 102;
                beginningReached = idx < 100;
                if( !beginningReached )
                {
                    messages.remove( 0 );
                }
                if( !endReached )
                {
                    messages.remove( messages.size() - 1 ); // remove the additional message
                }
            }
            // Only new or not yet known messages are loaded in full. A message that the store no
            // longer returns is not marked known, so it is requested again on the next refresh.
            Set<MeetUpMessage> detailedMessages =
                    messages.stream()
                            .filter( msg -> oldMessages == null
                                    || !oldMessages.contains( msg )
                                    || !inChannelState.getKnownMessages().contains( msg ) ) // the new ones or the not yet known ones
                            .map( msg -> getMessage( inChannelState.getChannelId(), msg ) )
                            .collect( Collectors.toSet() );
            detailedMessages.forEach( msg -> {
                if( msg != null )
                {
                    inChannelState.getKnownMessages().add( msg.getId() );
                }
            } );
            // Every listener call for a client in a channel runs inside a
            // ClientInChannelStateScope for that state.
            try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
            {
                inChannelState.getChannelListener().onMessageListChanged( inChannelState.getChannelId(), messages,
                        detailedMessages, beginningReached, endReached );
            }
        }
        else // no messages found
        try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
        {
            inChannelState.getChannelListener().onMessageListChanged( inChannelState.getChannelId(), Collections.emptyList(),
                    Collections.emptySet(), true,
                    true );
        }
    }

    /**
     * Leave channel to not listening any longer
     *
     * @param clientId the clientId which requested leaving
     */
    public void leaveChannel( String clientId )
    {
        // Only removes the channel state. The writing notification is sent by connectionClosed,
        // not here.
        clientChannelStates.remove( clientId );
    }

    /**
     * Store a user status
     *
     * @param userStatus the new status
     */
    public void saveUserStatus( UserStatus userStatus )
    {
        userStatusStore.saveUserStatus( userStatus );
        notifyMembersChanged( userStatus.getId() );
    }

    /**
     * call member changed methods on the ChannelListeners
     *
     * @param userChangedId the userId which changed
     */
    private void notifyMembersChanged( GUID userChangedId )
    {
        // call the member changed listeners for channels
        clientChannelStates.values().forEach( inChannelState -> {
            MeetUpChannel meetUpChannel = getChannel( inChannelState.getChannelId() );
            if( meetUpChannel != null )
            {
                Set<GUID> memberIds = meetUpChannel.getAllMemberIds();
                // A channel without a member set is open to all, so every status change concerns
                // it.
                if( memberIds == null || memberIds.contains( userChangedId ) )
                {
                    try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
                    {
                        inChannelState.getChannelListener().onMembersChanged( inChannelState );
                    }
                }
            }
        } );
        //channel tree listener does not care for member lists
    }

    /**
     * Get status of a specific user
     *
     * @param userId the ID of the user
     * @return the last stored status (or null if never stored one)
     */
    public UserStatus getUserStatus( GUID userId )
    {
        return userStatusStore.getUserStatus( userId );
    }

    /**
     * Update a message
     *
     * @param channelId the ID of the channel
     * @param messageId the id of the message
     * @param message   the message to show
     */
    public void updateMessage( GUID channelId, GUID messageId, String message )
    {
        MeetUpMessage oldMessage = messageStore.getMessage( channelId, messageId );
        if( oldMessage != null )
        {
            MeetUpMessage newMessage = new MeetUpMessage( messageId, oldMessage.getUserId(), message, oldMessage
                    .getCreated(), oldMessage.getAttachmentsIds() );
            // The before-listeners run before the store write, the other listeners only after
            // clients in the channel were refreshed.
            notifyListeners( ml -> ml.beforeMessageChanged( channelId, newMessage ) );
            messageStore.updateMessage( channelId, newMessage );
            clientChannelStates.values().stream().filter( inChannelState -> inChannelState.getChannelId()
                    .equals( channelId ) )
                    .forEach( inChannelState -> {
                        Set<GUID> knownMessages = inChannelState.getKnownMessages();
                        if( knownMessages != null )
                        {
                            // Dropping the id from the known set makes the next refresh resend the
                            // edited text. Only clients that currently show the message are
                            // refreshed.
                            knownMessages.remove( messageId );
                        }
                        List<GUID> visibleMessages = inChannelState.getVisibleMessageIds();
                        if( visibleMessages != null && visibleMessages.contains( messageId ) )
                        {
                            refreshVisibleMessages( inChannelState );
                        }
                    } );
            notifyListeners( ml -> ml.messageChanged( channelId, newMessage ) );
        }
    }

    /**
     * Delete a message
     *
     * @param channelId the ID of the channel
     * @param messageId the id of the message
     */
    public void deleteMessage( GUID channelId, GUID messageId )
    {
        final MeetUpMessage msg = messageStore.getMessage( channelId, messageId );
        if( msg != null )
        {
            // Attachments are deleted before the message, because the message holds their only
            // list of ids.
            List<GUID> attachmentIds = msg.getAttachmentsIds();
            if( attachmentIds != null )
            {
                attachmentIds.forEach( attachId -> {
                    attachmentStore.deleteAttachment( channelId, attachId );
                } );
            }
            messageStore.deleteMessage( channelId, messageId );
            clientChannelStates.values().stream().filter( inChannelState -> inChannelState.getChannelId()
                    .equals( channelId ) )
                    .forEach( inChannelState -> {
                        Set<GUID> knownMessages = inChannelState.getKnownMessages();
                        if( knownMessages != null )
                        {
                            knownMessages.remove( messageId );
                        }
                        List<GUID> visibleMessages = inChannelState.getVisibleMessageIds();
                        if( visibleMessages != null && visibleMessages.contains( messageId ) )
                        {
                            refreshVisibleMessages( inChannelState );
                        }
                    } );
            // Listeners get the message as it was before deletion.
            notifyListeners( ml -> ml.messageDeleted( channelId, msg ) );
        }
    }

    /**
     * Add new message
     *
     * @param channelId     the ID of the channel
     * @param userId    the ID of the sender
     * @param message       the message to add
     * @param attachmentIds the list of IDs of the attachments if it has been saved
     */
    public void addMessage( GUID channelId, GUID userId, String message, List<GUID> attachmentIds )
    {
        MeetUpMessage newMessage = new MeetUpMessage( userId, message );
        // An empty attachment list is not stored, so the message has no attachment ids.
        if( attachmentIds != null && !attachmentIds.isEmpty() )
        {
            newMessage.setAttachmentsIds( attachmentIds );
        }
        notifyListeners( ml -> ml.beforeMessageAdded( channelId, newMessage ) );
        messageStore.saveMessage( channelId, newMessage );
        // refresh all visible inChannelState of that channel
        clientChannelStates.values().stream().filter( inChannelState -> inChannelState.getChannelId()
                .equals( channelId ) )
                .forEach( inChannelState -> refreshVisibleMessages( inChannelState ) );
        // notify unread message for other channels
        clientChannelStates.values().stream().filter( inChannelState -> !inChannelState.getChannelId()
                .equals( channelId ) )
                .forEach( inChannelState -> {
                    try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
                    {
                        inChannelState.getChannelListener().channelSetUnread( channelId, true );
                    }
                } );
        // Notifications go out before the message-added listeners are called.
        sendMessageNotifications( channelId, newMessage );
        notifyListeners( (ml) -> ml.messageAdded( channelId, newMessage ) );
    }

    /**
     * Notify the message listeners
     * 
     * @param notification the call to be made
     */
    private void notifyListeners( Consumer<MeetUpMessageListener> notification )
    {
        // The listener list is loaded once, on first use. Listener calls from different threads
        // run one at a time while holding the manager's lock.
        synchronized( this )
        {
            if( this.messageListeners == null )
            {
                this.messageListeners = ServerPluginManager.getInstance().get( MeetUpMessageListener.class );
            }
            messageListeners.forEach( ml -> notification.accept( ml ) );
        }
    }

    /**
     * Push message notifications
     *
     * @param channelId     the ID of the channel
     * @param newMessage  the message sent
     */
    private void sendMessageNotifications( GUID channelId, MeetUpMessage newMessage )
    {
        MeetUpChannel targetChannel = getChannel( channelId );
        if( targetChannel == null )
        {
            // don't send messages to a channel going away
            return;
        }
        String text = newMessage.getText();
        GUID creatorId = newMessage.getUserId();
        // A message with empty text sends no notifications, even if it has attachments.
        if( !StringFunctions.isEmpty( text ) )
        {
            Set<GUID> usersToMessage = new HashSet<>();
            Set<GUID> channelUsers = null;
            if( !targetChannel.getTeamId().equals( DIRECTMESSAGE_TEAM_ID ) )
            {
                // add mentions (but skip for direct messages)
                Matcher matcher = MessageFormatter.MENTION_PATTERN.matcher( text );
                // Group numbers follow MessageFormatter.MENTION_PATTERN: group 4 and 5 for channel
                // mentions, group 2 for the kind and group 3 for the ID of user and group
                // mentions.
                while( matcher.find() )
                {
                    if( "channel".equalsIgnoreCase( matcher.group( 4 ) ) )
                    {
                        String media = matcher.group( 5 );
                        if( "all".equalsIgnoreCase( media ) )
                        {
                            // The member set is resolved at most once per message, because
                            // resolving it can search all users and groups.
                            if( channelUsers == null )
                            {
                                channelUsers = resolveChannelMemberIds( newMessage.getId(), targetChannel );
                            }
                            // A channel-wide mention replaces everything collected so far and
                            // stops scanning, since no further mention can add anyone.
                            usersToMessage = channelUsers;
                            break; // that's all we need
                        }
                        if( "online".equalsIgnoreCase( media ) )
                        {
                            // getUsersInChannel already reports invisible users as offline, so
                            // this reaches only users who show as online or in another non-dnd
                            // status.
                            for( UserStatus status : getUsersInChannel( channelId ) )
                            {
                                if( !status.getStatus().equals( OnlineStatus.offline ) && !status.getStatus()
                                        .equals( OnlineStatus.dnd ) )
                                {
                                    usersToMessage.add( status.getId() );
                                }
                            }
                        }
                    }
                    else if( "user".equalsIgnoreCase( matcher.group( 2 ) ) )
                    {
                        // we need to check whether this user can read the message in this channel
                        GUID userId = GUID.valueOf( matcher.group( 3 ) );
                        if( channelUsers == null )
                        {
                            channelUsers = resolveChannelMemberIds( newMessage.getId(), targetChannel );
                        }
                        // A user mentioned in a channel they cannot read is not notified.
                        if( channelUsers.contains( userId ) )
                        {
                            usersToMessage.add( userId );
                        }
                    }
                    else if( "group".equalsIgnoreCase( matcher.group( 2 ) ) )
                    {
                        // we need to check whether this group can read the message in this channel
                        UserGroupManager userGroupManager = UserGroupManager.getInstance();
                        UserGroupInfo group = userGroupManager.getGroup( GUID.valueOf( matcher.group( 3 ) ) );
                        if( group != null )
                        {
                            if( channelUsers == null )
                            {
                                channelUsers = resolveChannelMemberIds( newMessage.getId(), targetChannel );
                            }
                            // Only the group members who can read the channel are notified.
                            Set<GUID> valid = new HashSet<>( group.getMemberIDs() );
                            valid.retainAll( channelUsers );
                            usersToMessage.addAll( valid );
                        }
                    }
                }
            }
            else
            {
                // direct message (send to all except the sender)
                channelUsers = resolveChannelMemberIds( newMessage.getId(), targetChannel );
                if( channelUsers != null )
                {
                    if( creatorId != null )
                    {
                        // remove creator from notifications here
                        channelUsers.remove( creatorId );
                    }
                    usersToMessage.addAll( channelUsers );
                }
            }

            if( !usersToMessage.isEmpty() )
            {
                // determine readable message title
                // use the channel name, prefixed with the sender's name if known
                String title = targetChannel.getDisplayName();
                if( creatorId != null )
                {
                    UserAccount creator = UserManager.getInstance().getUserAccount( creatorId );
                    if( creator != null )
                    {
                        title = creator.getDisplayName() + " (" + title + ")";
                    }
                }

                String messageText = HtmlConverter.html2text( newMessage.getFormattedText() );
                Notification notification = new Notification( title, messageText );
                notification.setTargetUrl( "meetup/channel/" + channelId.toString() + "/message/" + newMessage
                        .getId() );
                notification.setGroupingKey( "meetup" );
                // The sender and users in dnd are skipped here for every kind of mention. A user
                // with no stored status is notified.
                for( GUID notifyUser : usersToMessage )
                {
                    if( notifyUser.equals( creatorId ) )
                    {
                        // don't notify the sender
                        continue;
                    }
                    UserStatus userStatus = getUserStatus( notifyUser );
                    if( userStatus != null && userStatus.getStatus().equals( OnlineStatus.dnd ) )
                    {
                        continue;
                    }
                    NotificationManager notificationManager = NotificationManager.getInstance();
                    notificationManager.sendNotification( notifyUser, notification );
                }
            }

        }
    }

    /**
     * Resolve the users which can read the given channel.
     *
     * @param messageId the ID of the message, used as search ID
     * @param channel the channel
     * @return a set with all user which can read
     */
    private Set<GUID> resolveChannelMemberIds( GUID messageId, MeetUpChannel channel )
    {
        // A null member set means the channel has no user limit and falls back to the team. If
        // that is also null, everyone with MeetUp permission is taken.
        Set<GUID> memberIds = channel.getAllMemberIds();
        if( memberIds == null )
        {
            // no user limit -> take all who can see the team
            MeetUpTeam team = getTeam( channel.getTeamId() );
            if( team != null )
            {
                memberIds = team.getAllMemberIds();
            }
        }
        if( memberIds == null )
        { // no limit for this channel so we take all users
            memberIds = new HashSet<>();
            UserGroupManager groupManager = UserGroupManager.getInstance();
            UserGroupInfo allUserGroup = groupManager.getGroup( UsersAndGroups.GROUPID_ALLUSERS );
            UserManager userManager = UserManager.getInstance();
            // If system permissions are off or the all-users group holds the MeetUp permission,
            // every active account can read. Otherwise only members of groups with the permission
            // and users holding it directly count, each search capped at 10000 entries.
            if( SystemPermissionChecker.isSystemPermissionsEnabled() && !allUserGroup.getPermissions()
                    .contains( MeetUpPermissions.PERMISSION_MEETUP ) )
            {
                // all_users does not have meetup permissions -> we need to check each group if it has the permission
                List<SearchCondition> condition = new ArrayList<>();
                condition.add( new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals,
                        MeetUpPermissions.PERMISSION_MEETUP ) );
                for( SearchResultEntry entry : groupManager
                        .search( "", condition, Collections.emptyList(), 10000, new SearchID( messageId ) ).getEntries() )
                {
                    UserGroupInfo group = groupManager.getGroup( (GUID)entry.getId() );
                    if( group == null )
                    {
                        continue;
                    }
                    Set<GUID> groupMembers = new HashSet<>( group.getMemberIDs() );
                    // we also need to exclude all invalid users from this
                    groupMembers.removeIf( id -> {
                        UserAccount account = userManager.getUserAccount( id );
                        return account == null || !account.isActive();
                    } );
                    memberIds.addAll( groupMembers );
                }
                // direct permissions -> search for all users which has the permission directly
                List<SearchCondition> userConditions = new ArrayList<>();
                userConditions.add( new SearchCondition( "active",
                        SearchCondition.SearchTermOperator.Equals,
                        SearchTagActive.valueAsString( true ) ) );
                userConditions.add( new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals,
                        MeetUpPermissions.PERMISSION_MEETUP ) );
                for( SearchResultEntry entry : userManager
                        .search( "", userConditions, Collections.emptyList(), 10000, new SearchID( messageId ) ).getEntries() )
                {
                    memberIds.add( (GUID)entry.getId() );
                }
            }
            else
            {
                // take all active user accounts for this case
                Iterator<GUID> userIds = userManager.getIteratorOverUserAccountIDs();
                while( userIds.hasNext() )
                {
                    GUID userId = userIds.next();
                    UserAccount userAccount = userManager.getUserAccount( userId );
                    if( userAccount != null && userAccount.isActive() )
                    {
                        memberIds.add( userId );
                    }
                }
            }
        }
        return memberIds;
    }

    /**
     * Get a single message from storage
     *
     * @param channelId  the ID of the channel
     * @param messageId the id of the message
     * @return the message from the storage (null if not found)
     */
    public MeetUpMessage getMessage( GUID channelId, GUID messageId )
    {
        return messageStore.getMessage( channelId, messageId );
    }

    /**
     * Store a team persistent
     *
     * @param team the team to store
     */
    public void saveTeam( MeetUpTeam team )
    {
        teamStore.saveTeam( team );

        // call savers
        clientTreeStates.forEach( ( key, value ) -> value.getChannelsTreeUpdateListener().onChannelsTreeChanged() );

        clientChannelStates.values().forEach( inChannelState -> {
            MeetUpChannel channel = getChannel( inChannelState.getChannelId() );
            if( channel != null && channel.getTeamId().equals( team.getId() ) )
            {
                try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
                {
                    inChannelState.getChannelListener().onMembersChanged( inChannelState );
                }
            }
        } );
    }

    /**
     * Remove a team form persistence
     *
     * @param teamId the ID of the team to delete
     */
    public void deleteTeam( GUID teamId )
    {
        List<MeetUpChannel> channels = getAllChannelsInTeam( teamId );
        if( channels != null )
        {
            // Each channel is deleted with its messages and attachments before the team. Every
            // deletion sends its own tree update, and one more follows once the team is gone.
            channels.forEach( channel -> {
                deleteChannel( teamId, channel.getId() );
            } );
        }
        teamStore.deleteTeam( teamId );

        // call savers
        clientTreeStates.forEach( (key, value) -> value.getChannelsTreeUpdateListener().onChannelsTreeChanged() );
    }

    /**
     * Store a channel persistent
     *
     * @param channel the channel to store
     */
    public void saveChannel( MeetUpChannel channel )
    {
        channelStore.saveChannel( channel );

        // call savers
        clientTreeStates.forEach( ( key, value ) -> value.getChannelsTreeUpdateListener().onChannelsTreeChanged() );

        clientChannelStates.values().forEach( inChannelState -> {
            if( channel.getId().equals( inChannelState.getChannelId() ) )
            {
                try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
                {
                    inChannelState.getChannelListener().onMembersChanged( inChannelState );
                }
            }
        } );
    }

    /**
     * Remove a channel form persistence
     *
     * @param teamId the parent team of the channel
     * @param channelId the ID of the channel to delete
     */
    public void deleteChannel( GUID teamId, GUID channelId )
    {
        // Attachments and messages go before the channel record. The tree update in finally is
        // sent even when a step throws.
        try
        {
            attachmentStore.deleteAttachments( channelId );
            messageStore.deleteChannelMessages( channelId );
            channelStore.deleteChannel( teamId, channelId );
        }
        finally
        {
            // always send a listener event, just in case
            clientTreeStates.forEach( (key, value) -> value.getChannelsTreeUpdateListener().onChannelsTreeChanged() );
        }
    }

    /**
     * Get the existing direct message channel between the current user and the given user order is irrelevant as both can read the
     * messages. if the channel does not exist yet one is created.
     *
     * @param peerId   the user ID of the peer
     * @return the fitting channel
     */
    public MeetUpChannel getDirectMessageChannel( GUID peerId )
    {
        GUID currentUserId = UserManager.getInstance().getCurrentUserAccountID();
        if( currentUserId == null )
        {
            throw new AccessDeniedException();
        }
        // add the dm channels team if not exists
        if( getTeam( DIRECTMESSAGE_TEAM_ID ) == null )
        {
            saveTeam( MeetUpTeam.create( DIRECTMESSAGE_TEAM_ID, null, null, null, null, null ) );
        }
        // find the direct message channel
        List<MeetUpChannel> channels = getChannels( DIRECTMESSAGE_TEAM_ID );
        // we need to find the channel with the two users as channel members
        for( MeetUpChannel channel : channels )
        {
            Set<GUID> userIds = channel.getMemberUserIds();
            // A direct channel is matched by exactly these two users, so the order of the two
            // users doesn't matter.
            if( userIds != null && userIds.size() == 2 )
            {
                if( userIds.contains( currentUserId ) && userIds.contains( peerId ) )
                {
                    // we found it
                    return channel;
                }
            }
        }
        // not found, create a new one
        HashSet<GUID> members = new HashSet<>();
        members.add( currentUserId );
        members.add( peerId );
        MeetUpChannel directMessageChannel =
                MeetUpChannel.create( GUID.generateNew(), DIRECTMESSAGE_TEAM_ID, null, null, members, null );
        saveChannel( directMessageChannel );
        return directMessageChannel;
    }

    /**
     * Store attachment persistent
     *
     * @param channelId      the ID of the channel
     * @param meetUpAttachment the attachment meta data
     * @param data             the attachment data
     */
    public void saveAttachment( GUID channelId, MeetUpAttachment meetUpAttachment, InputStream data )
    {
        attachmentStore.saveAttachment( channelId, meetUpAttachment, data );
    }

    /**
     * Update meta data of attachment
     * 
     * @param channelId the ID of the channel
     * @param attachment the new attachment meta data 
     */
    public void updateAttachmentMetaData( GUID channelId, MeetUpAttachment attachment )
    {
        attachmentStore.updateAttachmentMetaData( channelId, attachment );
    }
    
    /**
     * Get stored attachment meta data
     *
     * @param channelId    the ID of the channel
     * @param attachmentId the ID of the attachment
     * @return the meta data of the attachment
     */
    public MeetUpAttachment getAttachmentMetaData( GUID channelId, GUID attachmentId )
    {
        return attachmentStore.getAttachment( channelId, attachmentId );
    }

    /**
     * Get data of attachment
     *
     * @param channelId    the ID of the channel
     * @param attachmentId the ID of the attachment
     * @return the data of the attachment
     */
    public InputStream getAttachmentStream( GUID channelId, GUID attachmentId )
    {
        return attachmentStore.getAttachmentStream( channelId, attachmentId );
    }

    /**
     * Get the user ui settings
     *
     * @param userId the ID of the user
     * @return the saved settings or null if none saved yet
     */
    public UISettings getUISettings( GUID userId )
    {
        return uiSettingsStore.getUISettings( userId );
    }

    /**
     * Save the user ui setting
     *
     * @param userId the ID of the user
     * @param settings the settings to store or null to remove
     */
    public void saveUISettings( GUID userId, UISettings settings )
    {
        uiSettingsStore.saveUISettings( userId, settings );
    }

    /**
     * Check if there are unread messages in the channel depending on the last time the user was seen in that channel
     *
     * @param channelId            the ID of the channel
     * @param userId the ID of the user
     * @return true if the last message in the channels is newer than the last seen from the user
     */
    public boolean hasUnreadMessageInChannel( GUID channelId, GUID userId )
    {
        List<GUID> messageIds = messageStore.getMessageIds( channelId,
                null, // targetMessageId
                -1, // below
                0 ); // above
        if( messageIds == null || messageIds.isEmpty() )
        {
            return false;
        }
        GUID newest = messageIds.get(0);
        if( newest != null )
        {
            // find the newest message in the channel
            MeetUpMessage lastMessage = getMessage( channelId, newest );
            if( lastMessage != null )
            {
                long messageCreated = lastMessage.getCreated();
                // get the last seen timestamp from the users meta data
                UserMetaData userMetaData = userMetaDataStore.getUserMetaData( userId );
                // A missing last seen time counts as 0, so any message is unread. Example: created
                // 1700 and seen 1500 returns true, created equal to seen returns false.
                long seen = 0; // 0 means what ever we see now it is new
                if( userMetaData != null )
                {
                    Map<GUID, Long> lastSeen = userMetaData.getChannelLastSeen();
                    if( lastSeen != null )
                    {
                        Long channelSeen = lastSeen.get( channelId );
                        if( channelSeen != null )
                        {
                            seen = channelSeen;
                        }
                    }
                }
                // if the messageCreated is newer than the seen 'mark as unread'
                return messageCreated > seen;
            }
        }
        return false;
    }

    /**
     * Check if the channel has any messages in it
     *
     * @param channelId the ID of the channel to check
     * @return true if there are messages in the channel
     */
    public boolean hasMessagesInChannel( GUID channelId )
    {
        List<GUID> messageIds = messageStore.getMessageIds( channelId,
                null, // targetMessageId
                -1, // below
                0 ); // above
        return !(messageIds == null || messageIds.isEmpty());
    }

    /**
     * Set the client was writing a message in the clients current channel.
     *
     * @param clientId the ID of the client set to writing
     * @param writing  client is writing or stops writing
     */
    public void setClientWritingInChannel( String clientId, boolean writing )
    {
        ClientInChannelState clientInChannelState = clientChannelStates.get( clientId );
        if( clientInChannelState == null )
        {
            return; // client is not in a channel
        }
        // Only starting to write is blocked for offline or invisible users. Stopping is always
        // applied, so a writing flag can always be cleared.
        if( writing )
        {
            // if the users status is offline or invisible do not update this
            UserStatus status = getUserStatus( clientInChannelState.getUserId() );
            if( status != null && (status.getStatus() == OnlineStatus.offline || status.getStatus() == OnlineStatus.invisible) )
            {
                return;
            }
        }
        clientInChannelState.setWriting( writing );
        // trigger onUsersWriting in all clients in this channel
        notifyUsersWriting( clientInChannelState.getChannelId() );
    }

    /**
     * Notify every client in the channel which users are currently typing
     *
     * @param channelId the ID of the channel
     */
    private void notifyUsersWriting( GUID channelId )
    {
        // Writing users are collected first, so every client gets the same set. A user writing
        // from several clients is listed once.
        Set<GUID> writingUsers = new HashSet<>();
        for( ClientInChannelState inChannelState : clientChannelStates.values() )
        {
            if( channelId.equals( inChannelState.getChannelId() ) )
            {
                if( inChannelState.isWriting() )
                {
                    writingUsers.add( inChannelState.getUserId() );
                }
            }
        }
        clientChannelStates.values().forEach( inChannelState -> {
            if( channelId.equals( inChannelState.getChannelId() ) )
            {
                try(ClientInChannelStateScope scope = new ClientInChannelStateScope( inChannelState ))
                {
                    // send a fresh copy of the writing users to every client
                    inChannelState.getChannelListener().onUsersWriting( new HashSet<>( writingUsers ) );
                }
            }
        } );
    }

}
