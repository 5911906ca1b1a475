/*
 * Sends a client its initial state and keeps its team and channel tree current.
 * sendTeamsAndChannels sends two events: the user's UI settings, with a stale selected channel
 * removed and the cleaned settings saved, and the user's status, which defaults to online. It then
 * registers a callback through MeetUpManager.registerForChannelTreeUpdates. Each run of that
 * callback builds a meetup.teamsandchannels event: teams are sorted with the direct-message team
 * last, unavailable or channel-less teams are dropped, each channel gets unread, restricted,
 * direct and single-user flags, and admin flags are gathered along the way.
 */
package com.inet.meetup.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.api.model.OnlineStatus;
import com.inet.meetup.api.model.UISettings;
import com.inet.meetup.api.model.UserStatus;
import com.inet.meetup.server.data.ChannelDescription;
import com.inet.meetup.server.data.TeamDescription;
import com.inet.meetup.server.data.TeamsAndChannels;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Information for a teams and channels
 *
 */
public class TeamsAndChannelsEvent extends WebSocketEvent<Void>
{

    /**
     * Sends the UI settings and the user status and registers the client for channel tree updates.
     */
    public void sendTeamsAndChannels( WebSocketEventHandler handler, WebsocketConnection connection, Void data ) throws IOException
    {
        // Settings are loaded per user account. Null means nothing is stored yet, and an empty
        // UISettings is sent so the client always receives an object.
        handler.sendEvent( connection.getPollingID(), () ->
        {
            UISettings uiSettings = MeetUpManager.getInstance().getUISettings( UserManager.getInstance().getCurrentUserAccountID() );
            if( uiSettings == null )
            {
                uiSettings = new UISettings();
            }

            // selectedChannel holds a channel GUID as text, the same key JoinChannelEvent sets. An
            // absent or empty value skips the check.
            String selectedChannelId = uiSettings.get( "selectedChannel" );
            if( !StringFunctions.isEmpty( selectedChannelId ) )
            {
                MeetUpChannel channel = MeetUpManager.getInstance().getChannel( GUID.valueOf( selectedChannelId ) );
                // A selection that points to a channel which is gone or unavailable is removed, so
                // the client does not try to reopen it.
                if( channel == null || !channel.isAvailable() )
                {
                    uiSettings.remove( "selectedChannel" );
                    // The cleanup is saved at once inside the supplier. Only a stale selection
                    // leads to a write; a valid or missing one never does.
                    MeetUpManager.getInstance().saveUISettings( UserManager.getInstance().getCurrentUserAccountID(), uiSettings );
                }
            }

            return new WebSocketEventData( "meetup.uisettings", uiSettings );
        } );

        handler.sendEvent( connection.getPollingID(), () ->
        {
            // A user without a stored status is reported as online with no custom status. This
            // default is only sent, not saved.
            UserStatus status = MeetUpManager.getInstance().getUserStatus( UserManager.getInstance().getCurrentUserAccountID() );
            if( status == null )
            {
                status = new UserStatus( UserManager.getInstance().getCurrentUserAccountID(), OnlineStatus.online, null );
            }
            return new WebSocketEventData( "meetup.currentuserstatus", status );
        } );

        // Registration is tied to the polling ID and the account id. The callback captures handler
        // and connection, and each run rebuilds the whole tree for this client from the manager's
        // current teams.
        MeetUpManager.getInstance().registerForChannelTreeUpdates( connection.getPollingID(), UserManager.getInstance().getCurrentUserAccountID(), //
                                                                   () -> handler.sendEvent( connection.getPollingID(), () ->
                                                                   {
                                                                       // getTeams takes no user argument. Which teams reach
                                                                       // the client is decided below by isAvailable and by
                                                                       // whether any channel remains.
                                                                       List<MeetUpTeam> teams = MeetUpManager.getInstance().getTeams();
                                                                       // adminAvailable and nonDMteamCount are atomic
                                                                       // holders because the stream lambdas may only
                                                                       // capture effectively final variables but must
                                                                       // update these values. adminAvailable starts from
                                                                       // the system admin permission and can afterwards
                                                                       // only change to true.
                                                                       AtomicBoolean adminAvailable = new AtomicBoolean( SystemPermissionChecker.checkAccess( MeetUpPermissions.PERMISSION_MEETUP_ADMIN ) );
                                                                       AtomicInteger nonDMteamCount = new AtomicInteger( 0 );
                                                                       // The direct-message team sorts last. Other teams
                                                                       // compare by display name ignoring case, with the
                                                                       // GUID text as a tie-breaker, so equal names still
                                                                       // get a fixed order. For example, teams named beta
                                                                       // and Alpha plus the direct-message team come out as
                                                                       // Alpha, beta, then the direct-message team.
                                                                       List<TeamDescription> teamDescriptions =
                                                                                            teams.stream().sorted( ( t1, t2 ) -> {
                                                                                                // DMs last
                                                                                                if( MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( t1.getId() ) )
                                                                                                {
                                                                                                    return 1;
                                                                                                }
                                                                                                if( MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( t2.getId() ) )
                                                                                                {
                                                                                                    return -1;
                                                                                                }
                                                                                                // then sort by name
                                                                                                int compare = t1.getDisplayName().compareToIgnoreCase( t2.getDisplayName() );
                                                                                                // in rare cases the team name might be equal
                                                                                                if( compare == 0 )
                                                                                                {
                                                                                                    // Comparing id text when names are equal keeps the
                                                                                                    // order stable between rebuilds.
                                                                                                    return t1.getId().toString().compareToIgnoreCase( t2.getId().toString() );
                                                                                                }
                                                                                                return compare;
                                                                                            } ).map( team -> {
                                                                                                // This runs for every team before filtering. A team
                                                                                                // reporting isAdmin therefore sets adminAvailable
                                                                                                // even if it is unavailable or has no channels and
                                                                                                // is dropped below.
                                                                                                if( !adminAvailable.get() && team.isAdmin() )
                                                                                                {
                                                                                                    adminAvailable.set( true );
                                                                                                }
                                                                                                // Unavailable teams skip channel listing and map to
                                                                                                // null, which the filter after the map removes.
                                                                                                if( team.isAvailable() )
                                                                                                {
                                                                                                    // The channels of each available team are sorted
                                                                                                    // like teams, by display name ignoring case and then
                                                                                                    // by GUID text, with no entry placed last.
                                                                                                    List<ChannelDescription> channelDescriptions =
                                                                                                                             MeetUpManager.getInstance().getChannels( team.getId() )
                                                                                                                                          .stream()
                                                                                                                                          .sorted( ( c1,
                                                                                                                                                     c2 ) -> {
                                                                                                                                              // sort by name
                                                                                                                                              int compare =
                                                                                                                                                          c1.getDisplayName()
                                                                                                                                                            .compareToIgnoreCase( c2.getDisplayName() );
                                                                                                                                              // in rare cases the channel name might be equal
                                                                                                                                              if( compare == 0 )
                                                                                                                                              {
                                                                                                                                                  return c1.getId()
                                                                                                                                                           .toString()
                                                                                                                                                           .compareToIgnoreCase( c2.getId()
                                                                                                                                                                                   .toString() );
                                                                                                                                              }
                                                                                                                                              return compare;
                                                                                                                                          } )
                                                                                                                                          .map( c -> {
                                                                                                                                              // Unread state is queried for the current account
                                                                                                                                              // with one manager call per channel on every
                                                                                                                                              // rebuild.
                                                                                                                                              boolean unread =
                                                                                                                                                             MeetUpManager.getInstance()
                                                                                                                                                                          .hasUnreadMessageInChannel( c.getId(),
                                                                                                                                                                                                      UserManager.getInstance()
                                                                                                                                                                                                                 .getCurrentUserAccountID() );
                                                                                                                                              // A channel counts as restricted as soon as the team
                                                                                                                                              // or the channel has a member group list or a member
                                                                                                                                              // user list. Only null is tested, so even an empty
                                                                                                                                              // list marks the channel as restricted.
                                                                                                                                              boolean isRestricted =
                                                                                                                                                                   team.getMemberGroupIds() != null
                                                                                                                                                                                   || team.getMemberUserIds() != null
                                                                                                                                                                                   || c.getMemberGroupIds() != null
                                                                                                                                                                                   || c.getMemberUserIds() != null;
                                                                                                                                              // A channel is direct when it belongs to the
                                                                                                                                              // direct-message team; the team id alone decides
                                                                                                                                              // this.
                                                                                                                                              boolean isDirect =
                                                                                                                                                               MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( team.getId() );
                                                                                                                                              String description =
                                                                                                                                                                 c.getDescription();
                                                                                                                                              // A direct channel without its own description gets
                                                                                                                                              // the localized text under
                                                                                                                                              // meetup.messages.welcome.dm.private from the
                                                                                                                                              // plugin's client message bundle.
                                                                                                                                              if( isDirect
                                                                                                                                                  && StringFunctions.isEmpty( description ) )
                                                                                                                                              {
                                                                                                                                                  description =
                                                                                                                                                              MeetUpServerPlugin.MSG_CLIENT.getMsg( "meetup.messages.welcome.dm.private" );
                                                                                                                                              }
                                                                                                                                              // isSingleUser is only computed for direct channels.
                                                                                                                                              // A direct channel with no member user set, or with
                                                                                                                                              // at most one member, counts as single-user. For
                                                                                                                                              // example, a set of one member gives true, and a set
                                                                                                                                              // of two members gives false.
                                                                                                                                              boolean isSingleUser =
                                                                                                                                                                   false;
                                                                                                                                              if( isDirect )
                                                                                                                                              {
                                                                                                                                                  HashSet<GUID> members =
                                                                                                                                                                        c.getMemberUserIds();
                                                                                                                                                  isSingleUser =
                                                                                                                                                               members == null
                                                                                                                                                                      || members.size() <= 1;
                                                                                                                                              }
                                                                                                                                              return new ChannelDescription( c.getId(),
                                                                                                                                                                             c.getDisplayName(),
                                                                                                                                                                             description,
                                                                                                                                                                             isRestricted,
                                                                                                                                                                             isDirect,
                                                                                                                                                                             isSingleUser,
                                                                                                                                                                             unread );
                                                                                                                                          } )
                                                                                                                                          .collect( Collectors.toList() );
                                                                                                    // A team whose channel list ends up empty is dropped
                                                                                                    // like an unavailable team and does not count toward
                                                                                                    // nonDMteamCount.
                                                                                                    if( !channelDescriptions.isEmpty() )
                                                                                                    {
                                                                                                        if( !MeetUpManager.DIRECTMESSAGE_TEAM_ID.equals( team.getId() ) )
                                                                                                        {
                                                                                                            // Only available teams that are not the
                                                                                                            // direct-message team and have at least one channel
                                                                                                            // are counted. The count is only used as the test
                                                                                                            // nonDMteamCount > 0.
                                                                                                            nonDMteamCount.incrementAndGet();
                                                                                                        }
                                                                                                        // The per-team isAdmin value is sent with each team,
                                                                                                        // separately from the overall adminAvailable flag.
                                                                                                        return new TeamDescription( team.getId(),
                                                                                                                                    team.getDisplayName(),
                                                                                                                                    channelDescriptions,
                                                                                                                                    team.isAdmin() );
                                                                                                    }
                                                                                                }
                                                                                                // Null marks a dropped team; the filter after this
                                                                                                // map removes it before collecting.
                                                                                                return null;
                                                                                            } ).filter( t -> t != null )
                                                                                                              .collect( Collectors.toList() );

                                                                       // The last two flags differ. adminAvailable is true
                                                                       // with the system admin permission or when any team
                                                                       // reports isAdmin. The final argument is the system
                                                                       // admin permission alone, checked again each time
                                                                       // the event is built.
                                                                       return new WebSocketEventData( "meetup.teamsandchannels",
                                                                                                      new TeamsAndChannels( teamDescriptions,
                                                                                                                            nonDMteamCount.get() > 0,
                                                                                                                            adminAvailable.get(),
                                                                                                                            SystemPermissionChecker.checkAccess( MeetUpPermissions.PERMISSION_MEETUP_ADMIN ) ) );
                                                                   } ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        // This handler's name differs from the events it sends: meetup.uisettings,
        // meetup.currentuserstatus and meetup.teamsandchannels.
        return "meetup.getteamsandchannels";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // No payload is expected. Casting null to Void succeeds, while any non-null object throws
        // ClassCastException. The data argument is unused anyway.
        sendTeamsAndChannels( eventHandler, connection, (Void)data );
    }
}
