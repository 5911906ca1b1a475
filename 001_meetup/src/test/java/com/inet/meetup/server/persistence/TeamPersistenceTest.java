/*
 * Saves a team with one channel through MeetUpManager in a fresh temporary folder. It then checks
 * that TeamPersistence.deleteTeam refuses with a ClientMessageException carrying the text shown to
 * the user, and that the team is still there afterwards.
 */
package com.inet.meetup.server.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpChannel;
import com.inet.meetup.api.model.MeetUpTeam;
import com.inet.persistence.Persistence;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The error for deleting a team that is not empty.
 */
class TeamPersistenceTest
{
    @Test
    void aTeamWithChannelsIsNotDeleted() throws Exception
    {
        Persistence.setFolder( Files.createTempDirectory( "teams" ) );
        MeetUpManager manager = MeetUpManager.getInstance();
        MeetUpTeam team = MeetUpTeam.create( null, "Team", null, null, null, null );
        manager.saveTeam( team );
        manager.saveChannel( MeetUpChannel.create( null, team.getId(), "General", null, null, null ) );

        // The delete runs inside a user account scope for an arbitrary user id; try-with-resources
        // closes the scope again.
        try( UserAccountScope scope = UserAccountScope.create( GUID.valueOf( "someone" ) ) )
        {
            TeamPersistence teams = new TeamPersistence();
            ClientMessageException error = assertThrows( ClientMessageException.class, () -> teams.deleteTeam( team.getId() ) );
            assertEquals( "A team can only be deleted when it has no channels.", error.getMessage() );
            // The refused delete must leave the team readable.
            assertNotNull( teams.getTeam( team.getId() ) );
        }
    }
}
