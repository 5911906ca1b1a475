/*
 * Handles the service call that saves a batch of team and channel edits in two passes over the
 * changed teams. The first pass only checks names, admin rights and channel ownership, and throws
 * a ClientMessageException on the first problem before anything is written. The second pass
 * creates, updates or deletes teams and channels through MeetUpManager. Client ids of new teams
 * and channels are replaced by generated GUIDs, and these old-to-new mappings are returned in the
 * response.
 */
package com.inet.meetup.server.handler;

import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.MeetUpPermissions;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.meetup.server.data.ChannelSettingsDescription;
import com.inet.meetup.server.data.SaveTeamSettingsRequest;
import com.inet.meetup.server.data.SaveTeamSettingsResponse;
import com.inet.meetup.server.data.TeamSettingsDescription;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The save team settings function.
 */
public class SaveTeamSettingsHandler extends ServiceMethod<SaveTeamSettingsRequest, SaveTeamSettingsResponse>
{

    /**
     * Save the team settings.
     *
     * @param req The servlet request
     * @param res response
     * @param data the data
     * @return the response
     * @throws IOException if an input or output exception occurred
     */
    public SaveTeamSettingsResponse saveTeamSettings( HttpServletRequest req, HttpServletResponse res,
                                                      SaveTeamSettingsRequest data )
            throws IOException
    {
        // Maps the id the client sent for each new team to the GUID generated for it; it is filled
        // in the second pass and returned. For example, a new team sent as "t1" ends up as the
        // entry "t1" -> the generated GUID string.
        Map<String, String> teamIds = new HashMap<>();
        // Holds the same mapping for new channels, collected across all teams of the request.
        Map<String, String> channelIds = new HashMap<>();

        // A null or empty list skips both passes, and the response then carries two empty maps.
        List<TeamSettingsDescription> teams = data.getChangedTeams();
        // validate the changed teams
        if (teams != null && !teams.isEmpty())
        {
            for (TeamSettingsDescription team : teams)
            {
                String teamName = team.getDisplayName();

                // Deleted teams are checked too, so a team marked for deletion still needs a
                // non-empty name.
                if (StringFunctions.isEmpty(teamName))
                {
                    throw new ClientMessageException(MeetUpServerPlugin.MSG_SERVER.getMsg("error.emptyteamname"));
                }
                Set<ChannelSettingsDescription> channels = team.getChannels();
                // Channel names are checked for every channel of the team, including channels
                // flagged as deleted.
                for (ChannelSettingsDescription channel : channels)
                {
                    if (StringFunctions.isEmpty(channel.getDisplayName()))
                    {
                        throw new ClientMessageException(
                                MeetUpServerPlugin.MSG_SERVER.getMsg("error.emptychannelname"));
                    }
                }

                // Creating a team needs the system-wide MeetUp admin permission. Changing or
                // deleting an existing team needs admin rights on that team as reported by
                // isAdmin. A team id the manager no longer knows is rejected with the same
                // message.
                if (team.isNew())
                {
                    if (!SystemPermissionChecker.checkAccess(MeetUpPermissions.PERMISSION_MEETUP_ADMIN))
                    {
                        throw new ClientMessageException(
                                MeetUpServerPlugin.MSG_SERVER.getMsg("error.noteamadmin", teamName));
                    }
                }
                else
                {
                    MeetUpTeam existingTeam = MeetUpManager.getInstance().getTeam(GUID.valueOf(team.getId()));
                    if (existingTeam == null || !existingTeam.isAdmin())
                    {
                        throw new ClientMessageException(
                                MeetUpServerPlugin.MSG_SERVER.getMsg("error.noteamadmin", teamName));
                    }
                }

                for (ChannelSettingsDescription channel : channels)
                {
                    // An existing channel must still exist and belong to this team. The string
                    // form of its stored team GUID is compared with the team id the client sent,
                    // so a channel listed under a different team is refused.
                    if (!channel.isNew())
                    {
                        MeetUpChannel existingChannel = MeetUpManager.getInstance().getChannel(GUID.valueOf(channel.getId()));
                        if (existingChannel == null || !existingChannel.getTeamId().toString().equals(team.getId()))
                        {
                            throw new ClientMessageException(
                                    MeetUpServerPlugin.MSG_SERVER.getMsg("error.deletedchannel",
                                                                         channel.getDisplayName()));
                        }
                    }

                }
            }

        }


        // This pass runs only after every team has passed the checks above, so a rejected request
        // writes nothing through this handler.
        if (teams != null && !teams.isEmpty())
        {
            for (TeamSettingsDescription team : teams)
            {
                String tid = team.getId();
                // A team that is created and deleted in the same request is skipped entirely. It
                // gets no generated id, and its channels are not touched.
                if (team.isNew() && team.isDeleted())
                {
                    // do nothing for a deleted new team
                    continue;
                }
                // The client's id for a new team is only a placeholder, and a fresh GUID replaces
                // it before it is used for the team and its channels.
                if (team.isNew())
                {
                    String oldId = tid;
                    tid = GUID.generateNew().toString();
                    teamIds.put(oldId, tid);
                }
                GUID teamId = GUID.valueOf(tid);
                // Deleting a team does not walk its channels here; only deleteTeam is called.
                if (team.isDeleted())
                {
                    // delete a team
                    MeetUpManager.getInstance().deleteTeam(teamId);
                }
                else
                {
                    // Only the keys of each member and admin map are used. A missing map stays
                    // null rather than becoming an empty set, and it is passed as null to
                    // MeetUpTeam.create.
                    HashSet<GUID> memberUsers = team.getMemberUsers() == null
                            ? null
                            : new HashSet<>(team.getMemberUsers().keySet());
                    HashSet<GUID> memberGroups = team.getMemberGroups() == null
                            ? null
                            : new HashSet<>(team.getMemberGroups().keySet());
                    HashSet<GUID> adminUsers = team.getAdminUsers() == null
                            ? null
                            : new HashSet<>(team.getAdminUsers().keySet());
                    HashSet<GUID> adminGroups = team.getAdminGroups() == null
                            ? null
                            : new HashSet<>(team.getAdminGroups().keySet());
                    // The team is saved before its channels. Each channel is then created with the
                    // team's final GUID, which for a new team is the generated one.
                    MeetUpTeam updatedTeam = MeetUpTeam.create(teamId, team.getDisplayName(), memberUsers, memberGroups,
                                                               adminUsers, adminGroups);
                    MeetUpManager.getInstance().saveTeam(updatedTeam);

                    for (ChannelSettingsDescription channel : team.getChannels())
                    {
                        String cid = channel.getId();
                        // Every new channel gets a generated id and a mapping entry, even when it
                        // is also flagged as deleted.
                        if (channel.isNew())
                        {
                            String oldId = cid;
                            cid = GUID.generateNew().toString();
                            channelIds.put(oldId, cid);
                        }

                        GUID channelId = GUID.valueOf(cid);
                        MeetUpChannel oldChannel = MeetUpManager.getInstance().getChannel(channelId);
                        // deleteChannel is called only when getChannel finds the channel under its
                        // final id.
                        if (channel.isDeleted())
                        {
                            if (oldChannel != null)
                            {
                                MeetUpManager.getInstance().deleteChannel(teamId, channelId);
                            }
                        }
                        else
                        {
                            // Channel member maps follow the same rule as the team maps: only the
                            // keys are kept, and null stays null.
                            HashSet<GUID> channelMemberUsers = channel.getMemberUsers() == null
                                    ? null
                                    : new HashSet<>(channel.getMemberUsers().keySet());
                            HashSet<GUID> channelMemberGroups = channel.getMemberGroups() == null
                                    ? null
                                    : new HashSet<>(channel.getMemberGroups().keySet());
                            MeetUpChannel updatedChannel = MeetUpChannel.create(channelId, teamId,
                                                                                channel.getDisplayName(),
                                                                                channel.getDescription(),
                                                                                channelMemberUsers,
                                                                                channelMemberGroups);

                            MeetUpManager.getInstance().saveChannel(updatedChannel);
                        }
                    }
                }
            }
        }

        // Both maps are returned, including entries for new channels that were deleted in the same
        // request.
        return new SaveTeamSettingsResponse(teamIds, channelIds);
    }

    @Override
    public String getMethodName()
    {
        return "meetup.saveteamsettings";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object data )
            throws IOException
    {
        // Casts the untyped payload to the request type; any other type ends in a
        // ClassCastException.
        return saveTeamSettings(req, res, (SaveTeamSettingsRequest)data);
    }
}
