package com.inet.meetup.server.persistence;

import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.meetup.MeetUpServerPlugin;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Load and store of teams.
 */
public class TeamPersistence extends AbstractPersistence
{
    private final PersistenceEntry root;

    private final Map<GUID, MeetUpTeam> teamsById = new ConcurrentHashMap<>();

    /**
     * Create a new TeamPersistence. The used folder is meetup/team.
     */
    public TeamPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/team" ) );
    }

    /**
     * Create a new TeamPersistence
     *
     * @param root the folder of this persistence
     */
    TeamPersistence( @Nonnull PersistenceEntry root )
    {
        super( "MUT", 0 );
        this.root = root;
        // All teams are loaded once at construction. Entries without the team magic are skipped.
        root.walk().forEach( ( entry ) -> {
            MeetUpTeam team = readObject( entry, MeetUpTeam.class );
            if( team != null )
            {
                teamsById.put( team.getId(), team );
            }
        } );
    }

    /**
     * Get the team for a team id
     *
     * @param teamId of the team to load
     * @return the team or null, if the team does not exist
     */
    public MeetUpTeam getTeam( GUID teamId )
    {
        return teamsById.get( teamId );
    }

    /**
     * Get a list of all teams
     *
     * @return the list of all teams
     */
    public List<MeetUpTeam> getAllTeams()
    {
        // Returns a copy of the current teams.
        return new ArrayList<>( teamsById.values() );
    }

    /**
     * Store the team. If a team with the id exists then it will be overwritten.
     *
     * @param team to store
     */
    public void saveTeam( @Nonnull MeetUpTeam team )
    {
        GUID teamId = team.getId();
        try( ServerLock l = ThreadUtils.getWriteLock( teamId ) )
        {
            writeObject( root.resolve( teamId.toString() ), team );
            // The file is written before the cache, so the cache never holds an unsaved team.
            teamsById.put( teamId, team );
        }
    }

    /**
     * Delete the team
     *
     * @param teamId of the team to delete
     */
    public void deleteTeam( GUID teamId )
    {
        // A team can only be deleted when it has no channels. This check runs before the team lock
        // is taken.
        if( !MeetUpManager.getInstance().getChannels( teamId ).isEmpty() )
        {
            throw new ClientMessageException(
                MeetUpServerPlugin.MSG_SERVER.getMsg( "error.team.delete.notempty" ) );
        }

        try( ServerLock l = ThreadUtils.getWriteLock( teamId ) )
        {
            root.resolve( teamId.toString() ).deleteValue();
            // The file and the cache entry are removed under the same write lock as saveTeam.
            teamsById.remove( teamId );
        }
    }
}
