/*
 * Handles a client's request to enter a channel, or to leave its current one when the request has
 * no channel id. joinChannel first checks that both the channel and its team exist and are
 * available. It then sends the client its UI settings with the new selection and calls
 * MeetUpManager.joinChannel with an anonymous ChannelListener, whose callbacks turn manager
 * notifications into websocket events for the same polling ID. The listener resolves mentions and
 * attachments of changed messages, sorts and caps the member list, and reports unread state and
 * typing users. A missing or unavailable channel or team yields a meetup.channelnotfound event
 * instead.
 */
package com.inet.meetup.server.event;

import com.inet.http.utils.MimeTypes;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.ChannelListener;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.attachments.MeetUpAttachmentUtils;
import com.inet.meetup.api.model.ClientInChannelState;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpMessage;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.api.model.UISettings;
import com.inet.meetup.server.MessageFormatter;
import com.inet.meetup.server.data.AttachmentMetaDataDescription;
import com.inet.meetup.server.data.ChannelMemberDescription;
import com.inet.meetup.server.data.JoinChannelRequest;
import com.inet.meetup.server.data.MessageDescription;
import com.inet.meetup.server.data.VisibleClientMessages;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

/**
 * Join a channel
 *
 */
public class JoinChannelEvent extends WebSocketEvent<JoinChannelRequest>
{

    /**
     * Joins the requested channel or leaves the current channel if no channel id is given.
     */
    public void joinChannel( WebSocketEventHandler handler, WebsocketConnection connection, JoinChannelRequest data ) throws IOException
    {
        // A request without a channel id is a leave request: the manager drops this connection
        // from its channel by polling ID, and no reply event is sent.
        if( data.getChannelId() == null )
        {
            // Only the polling ID is passed here, so leaving is scoped to this connection, not to
            // every connection of the same user.
            MeetUpManager.getInstance().leaveChannel( connection.getPollingID() );
            return;
        }

        // The channel check and the team check below both gate the join. Failing either one sends
        // the same meetup.channelnotfound event with the requested id, so the client only learns
        // that the join was refused.
        MeetUpChannel channel = MeetUpManager.getInstance().getChannel( data.getChannelId() );
        if( channel != null && channel.isAvailable() )
        {
            // The team comes from the channel itself, not from the request, so a client cannot
            // pair a channel with a different team.
            GUID teamId = channel.getTeamId();
            MeetUpTeam team = MeetUpManager.getInstance().getTeam( teamId );
            // A channel whose team is missing or unavailable is refused even when the channel
            // itself is available.
            if( team != null && team.isAvailable() )
            {
                // The settings event is handed to sendEvent before the manager join call below, so
                // in call order the client is told about the new selection before any listener
                // callback can fire.
                handler.sendEvent( connection.getPollingID(), () ->
                {
                    // Settings are stored per user account, not per connection. A user with
                    // nothing stored gets a fresh UISettings, so the selection can still be
                    // reported.
                    UISettings uiSettings = MeetUpManager.getInstance().getUISettings( UserManager.getInstance().getCurrentUserAccountID() );
                    if( uiSettings == null )
                    {
                        uiSettings = new UISettings();
                    }
                    // selectedChannel is set only on the object sent to the client; this method
                    // never calls saveUISettings. TeamsAndChannelsEvent reads the same key and
                    // removes it when the channel has become unavailable.
                    uiSettings.put( "selectedChannel", data.getChannelId().toString() );

                    return new WebSocketEventData( "meetup.uisettings", uiSettings );
                } );

                // The join passes the channel id, the optional message id from the request, the
                // polling ID and the current account id. The listener captures handler and
                // connection, so every callback below reports only to this one client.
                MeetUpManager.getInstance().joinChannel( data.getChannelId(), data.getMessageId(), connection.getPollingID(), //
                                                         UserManager.getInstance().getCurrentUserAccountID(), new ChannelListener()
                                                         {

                                                             // Builds the client description of one message. It
                                                             // scans the text for mention tokens, records display
                                                             // text for each resolved token in the shared
                                                             // linkMap, and sets mentionsMe when a token
                                                             // addresses the current user. It then adds metadata
                                                             // and preview HTML for each attachment whose
                                                             // metadata can still be found. It is only called
                                                             // from the stream in onMessageListChanged, which
                                                             // supplies one linkMap per notification.
                                                             private MessageDescription toMessageDescription( GUID channelId, MeetUpMessage m,
                                                                                                              Map<String, String> linkMap )
                                                             {
                                                                 // mentionsMe belongs to this one message, while
                                                                 // linkMap is shared by all messages of one update
                                                                 // and collects replacements for all of them.
                                                                 boolean mentionsMe = false;
                                                                 String text = m.getText();
                                                                 // Null or empty text skips mention scanning; the
                                                                 // message is still described, with mentionsMe false.
                                                                 if( !StringFunctions.isEmpty( text ) )
                                                                 {
                                                                     // The pattern is owned by MessageFormatter, so the
                                                                     // group numbers used below depend on how that
                                                                     // pattern is defined.
                                                                     Matcher matcher = MessageFormatter.MENTION_PATTERN.matcher( text );
                                                                     // Each match is classified by its capture groups.
                                                                     // Group 2 names the kind, user or group, with the id
                                                                     // text in group 3. Group 4 marks a channel mention,
                                                                     // with its link text in group 5. Group 0, the whole
                                                                     // matched token, is the key in linkMap.
                                                                     while( matcher.find() )
                                                                     {
                                                                         // The kind comparison ignores case, so USER and user
                                                                         // are treated alike.
                                                                         if( "user".equalsIgnoreCase( matcher.group( 2 ) ) )
                                                                         {
                                                                             // GUID.valueOf parses the id text from group 3. An
                                                                             // account that cannot be found gives null, and that
                                                                             // token is then neither linked nor counted as a
                                                                             // mention.
                                                                             UserAccount user =
                                                                                              UserManager.getInstance()
                                                                                                         .getUserAccount( GUID.valueOf( matcher.group( 3 ) ) );
                                                                             if( user != null )
                                                                             {
                                                                                 // A user mention counts toward mentionsMe only when
                                                                                 // its account id equals the current account id.
                                                                                 // Every resolved user still gets a display-name
                                                                                 // entry in linkMap.
                                                                                 if( user.getID()
                                                                                         .equals( UserManager.getInstance()
                                                                                                             .getCurrentUserAccountID() ) )
                                                                                 {
                                                                                     mentionsMe = true;
                                                                                 }
                                                                                 // The whole token is the key, so the same user
                                                                                 // mentioned in several messages of one update yields
                                                                                 // a single map entry.
                                                                                 linkMap.put( matcher.group( 0 ), user.getDisplayName() );
                                                                             }
                                                                         }
                                                                         else if( "group".equalsIgnoreCase( matcher.group( 2 ) ) )
                                                                         {
                                                                             // Group mentions are resolved through
                                                                             // UserGroupManager; an unknown group id leaves the
                                                                             // token without a replacement and without a mention.
                                                                             UserGroupInfo group =
                                                                                               UserGroupManager.getInstance()
                                                                                                               .getGroup( GUID.valueOf( matcher.group( 3 ) ) );
                                                                             if( group != null )
                                                                             {
                                                                                 // A mention of the all-users group counts for every
                                                                                 // reader without a membership check. Any other group
                                                                                 // counts only if the current account is a member.
                                                                                 if( group.getID().equals( UsersAndGroups.GROUPID_ALLUSERS )
                                                                                     || group.hasMember( UserManager.getInstance()
                                                                                                                    .getCurrentUserAccountID() ) )
                                                                                 {
                                                                                     mentionsMe = true;
                                                                                 }
                                                                                 // The group's display name is stored even when the
                                                                                 // current user is not a member, so the client can
                                                                                 // render the token for every reader.
                                                                                 linkMap.put( matcher.group( 0 ), group.getDisplayName() );
                                                                             }
                                                                         }
                                                                         else if( "channel".equalsIgnoreCase( matcher.group( 4 ) ) )
                                                                         {
                                                                             // Channel mentions use the text captured in group 5
                                                                             // as the replacement, without looking the channel
                                                                             // up.
                                                                             linkMap.put( matcher.group( 0 ), matcher.group( 5 ) );
                                                                             // Any channel mention sets mentionsMe for every
                                                                             // reader, whoever the current user is.
                                                                             mentionsMe = true;
                                                                         }
                                                                     }
                                                                 }
                                                                 // The description carries raw text, formatted text
                                                                 // and both timestamps. Mention replacements are not
                                                                 // merged into it; they travel separately in linkMap.
                                                                 MessageDescription messageDescription =
                                                                                                       new MessageDescription( m.getId(),
                                                                                                                               m.getUserId(), text,
                                                                                                                               m.getFormattedText(),
                                                                                                                               m.getCreated(),
                                                                                                                               m.getModified(),
                                                                                                                               mentionsMe );

                                                                 // A null attachment id list skips the whole block.
                                                                 // An empty list produces an empty result, which is
                                                                 // then not set.
                                                                 List<GUID> attachmentIds = m.getAttachmentsIds();
                                                                 if( attachmentIds != null )
                                                                 {
                                                                     List<AttachmentMetaDataDescription> attachments = new ArrayList<>();
                                                                     for( GUID id : attachmentIds )
                                                                     {
                                                                         // Metadata is looked up by channel and attachment
                                                                         // id, so the id is resolved within the channel given
                                                                         // by the callback.
                                                                         MeetUpAttachment attachmentMetadata =
                                                                                                             MeetUpManager.getInstance()
                                                                                                                          .getAttachmentMetaData( channelId,
                                                                                                                                                  id );
                                                                         // Ids whose metadata lookup returns null are dropped
                                                                         // silently, so the client may see fewer attachments
                                                                         // than the message lists.
                                                                         if( attachmentMetadata != null )
                                                                         {
                                                                             // The MIME type is derived from the attachment name
                                                                             // via MimeTypes, not from the stored type field,
                                                                             // which is passed separately.
                                                                             AttachmentMetaDataDescription attachmentMetaDataDescription =
                                                                                                                                         new AttachmentMetaDataDescription( id,
                                                                                                                                                                            attachmentMetadata.getName(),
                                                                                                                                                                            attachmentMetadata.getType(),
                                                                                                                                                                            MimeTypes.getMimeType( attachmentMetadata.getName() ),
                                                                                                                                                                            attachmentMetadata.getSize(),
                                                                                                                                                                            attachmentMetadata.getProperties() );
                                                                             // A preview failure only costs the preview: the
                                                                             // IOException is logged, and the attachment is still
                                                                             // added without preview HTML.
                                                                             try
                                                                             {
                                                                                 attachmentMetaDataDescription.setPreviewHtml( MeetUpAttachmentUtils.getPreviewHtml( channelId,
                                                                                                                                                                     attachmentMetadata ) );
                                                                             }
                                                                             catch( IOException e )
                                                                             {
                                                                                 MeetUpServerPlugin.LOGGER.error( e );
                                                                             }

                                                                             attachments.add( attachmentMetaDataDescription );
                                                                         }
                                                                     }
                                                                     // If every lookup failed, setAttachments is not
                                                                     // called, and the description keeps whatever
                                                                     // attachments value it was constructed with.
                                                                     if( !attachments.isEmpty() )
                                                                     {
                                                                         messageDescription.setAttachments( attachments );
                                                                     }
                                                                 }
                                                                 return messageDescription;
                                                             }

                                                             /**
                                                              * {@inheritDoc}
                                                              */
                                                             @Override
                                                             public void onMessageListChanged( GUID channelId, List<GUID> messageIds,
                                                                                               Set<MeetUpMessage> updatedMessages,
                                                                                               boolean foundFirstMessage, boolean foundLastMessage )
                                                             {
                                                                 // A null id list means nothing is sent for this
                                                                 // notification. An empty, non-null list is still
                                                                 // sent.
                                                                 if( messageIds != null )
                                                                 {
                                                                     // One fresh linkMap per notification.
                                                                     // toMessageDescription fills it while the stream
                                                                     // below runs.
                                                                     Map<String, String> linkMap = new HashMap<>();

                                                                     // A null updatedMessages gives a null description
                                                                     // list rather than an empty one; the event then
                                                                     // carries only the ids, the flags and an empty
                                                                     // linkMap. The stream is fully collected before
                                                                     // sendEvent, so linkMap is complete when the
                                                                     // supplier reads it.
                                                                     List<MessageDescription> messageDescriptions =
                                                                                                                  updatedMessages == null ? null
                                                                                                                                          : updatedMessages.stream()
                                                                                                                                                           .map( m -> toMessageDescription( channelId,
                                                                                                                                                                                            m,
                                                                                                                                                                                            linkMap ) )
                                                                                                                                                           .collect( Collectors.toList() );
                                                                     handler.sendEvent( connection.getPollingID(), () -> {
                                                                         // The payload pairs the visible message ids with
                                                                         // descriptions of the changed messages.
                                                                         // foundFirstMessage and foundLastMessage are passed
                                                                         // through unchanged from the manager.
                                                                         return new WebSocketEventData( "meetup.messages.changed",
                                                                                                        new VisibleClientMessages( messageIds,
                                                                                                                                   messageDescriptions,
                                                                                                                                   foundFirstMessage,
                                                                                                                                   foundLastMessage,
                                                                                                                                   linkMap ) );
                                                                     } );
                                                                 }
                                                             }

                                                             /**
                                                              * {@inheritDoc}
                                                              */
                                                             @Override
                                                             public void onMembersChanged( ClientInChannelState clientInChannelState )
                                                             {
                                                                 // The member list is built inside the supplier, so
                                                                 // it reflects getUsersInChannel at the moment the
                                                                 // supplier runs. Only the channel id is taken from
                                                                 // clientInChannelState.
                                                                 handler.sendEvent( connection.getPollingID(), () -> {
                                                                     // Sorting happens before limit(100). A channel with
                                                                     // 150 members therefore sends the first 100 by name
                                                                     // and drops the other 50. Each remaining member is
                                                                     // sent as its id, the status enum's name() and its
                                                                     // custom status text.
                                                                     List<ChannelMemberDescription> memberDescriptions =
                                                                                                                       MeetUpManager.getInstance()
                                                                                                                                    .getUsersInChannel( clientInChannelState.getChannelId() )
                                                                                                                                    .stream()
                                                                                                                                    .sorted( ( u1,
                                                                                                                                               u2 ) -> {
                                                                                                                                        // Accounts are looked up again on every comparison,
                                                                                                                                        // not once per member, so a large channel means many
                                                                                                                                        // account lookups per event.
                                                                                                                                        UserAccount user1 =
                                                                                                                                                          UserManager.getInstance()
                                                                                                                                                                     .getUserAccount( u1.getId() );
                                                                                                                                        UserAccount user2 =
                                                                                                                                                          UserManager.getInstance()
                                                                                                                                                                     .getUserAccount( u2.getId() );
                                                                                                                                        // The sort key is the account display name, compared
                                                                                                                                        // ignoring case. A member without an account sorts
                                                                                                                                        // by its GUID text instead. For example, display
                                                                                                                                        // names bob and Alice order as Alice, bob, and an
                                                                                                                                        // unknown member sits wherever its id text falls
                                                                                                                                        // among those names.
                                                                                                                                        return (user1 == null
                                                                                                                                                              ? u1.getId()
                                                                                                                                                                  .toString()
                                                                                                                                                              : user1.getDisplayName())
                                                                                                                                                .compareToIgnoreCase( user2 == null
                                                                                                                                                                                   ? u2.getId()
                                                                                                                                                                                       .toString()
                                                                                                                                                                                   : user2.getDisplayName() );
                                                                                                                                    } )
                                                                                                                                    .limit( 100 )
                                                                                                                                    .map( m -> new ChannelMemberDescription( m.getId(),
                                                                                                                                                                             m.getStatus().name(),
                                                                                                                                                                             m.getCustomStatus() ) )
                                                                                                                                    .collect( Collectors.toList() );

                                                                     return new WebSocketEventData( "meetup.channelmembers",
                                                                                                    memberDescriptions );
                                                                 } );
                                                             }

                                                             /**
                                                              * {@inheritDoc}
                                                              */
                                                             @Override
                                                             public void channelSetUnread( GUID channelId, boolean hasUnread )
                                                             {
                                                                 // Unread state goes out as one of two events that
                                                                 // carry only the channel id. The id is the one the
                                                                 // callback supplies, not the id from the join
                                                                 // request.
                                                                 if( hasUnread )
                                                                 {
                                                                     handler.sendEvent( connection.getPollingID(),
                                                                                        () -> new WebSocketEventData( "meetup.channelunread",
                                                                                                                      channelId ) );
                                                                 }
                                                                 else
                                                                 {
                                                                     handler.sendEvent( connection.getPollingID(),
                                                                                        () -> new WebSocketEventData( "meetup.channelread",
                                                                                                                      channelId ) );
                                                                 }
                                                             }

                                                             /**
                                                              * {@inheritDoc}
                                                              */
                                                             @Override
                                                             public void onUsersWriting( Set<GUID> userGuids )
                                                             {
                                                                 // Users whose account cannot be found are left out,
                                                                 // so the map can hold fewer entries than userGuids.
                                                                 // An empty set yields an empty map, which is still
                                                                 // sent.
                                                                 Map<GUID, String> writingUserMap = new HashMap<>();
                                                                 for( GUID userGuid : userGuids )
                                                                 {
                                                                     UserAccount user = UserManager.getInstance().getUserAccount( userGuid );
                                                                     if( user != null )
                                                                     {
                                                                         writingUserMap.put( userGuid, user.getDisplayName() );
                                                                     }
                                                                 }
                                                                 // The map is filled before sendEvent, so the
                                                                 // supplier only wraps data that already exists;
                                                                 // later calls build a new map each time.
                                                                 handler.sendEvent( connection.getPollingID(), () -> new WebSocketEventData( "meetup.userswriting",
                                                                                                                                             writingUserMap ) );
                                                             }
                                                         } );
            }
            else
            {
                // The team is missing or unavailable; the reply is the same as for an unknown
                // channel.
                handler.sendEvent( connection.getPollingID(),
                                   () -> new WebSocketEventData( "meetup.channelnotfound", data.getChannelId() ) );
            }
        }
        else
        {
            // The channel is unknown or unavailable. No UI settings are sent and no listener is
            // registered.
            handler.sendEvent( connection.getPollingID(),
                               () -> new WebSocketEventData( "meetup.channelnotfound", data.getChannelId() ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        return "meetup.joinchannel";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // A payload that is not a JoinChannelRequest makes this cast throw ClassCastException
        // before any lookup.
        joinChannel( eventHandler, connection, (JoinChannelRequest)data );
    }
}
