package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.api.model.UserStatus;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Load and store of user status
 */

public class UserStatusPersistence extends AbstractPersistence
{
    private final PersistenceEntry root;

    private final Map<GUID, UserStatus> statusByUser = new ConcurrentHashMap<>();

    /**
     * Create a new UserStatusPersistence. The used folder is meetup/userstatus.
     */
    public UserStatusPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/userstatus" ) );
    }

    /**
     * Create a new UserStatusPersistence
     *
     * @param root the folder of this persistence
     */
    UserStatusPersistence( @Nonnull PersistenceEntry root )
    {
        super( "MUUS", 0 );
        this.root = root;
        // Statuses are keyed by the id inside the stored object, not by the file name.
        root.walk().forEach( ( entry ) -> {
            UserStatus userStatus = readObject( entry, UserStatus.class );
            if( userStatus != null )
            {
                statusByUser.put( userStatus.getId(), userStatus );
            }
        } );
    }

    /**
     * Get the user status
     *
     * @param userId of the user
     * @return the status or null
     */
    public UserStatus getUserStatus( GUID userId )
    {
        return statusByUser.get( userId );
    }

    /**
     * Store the user status
     *
     * @param userStatus to store
     */
    public void saveUserStatus( UserStatus userStatus )
    {
        GUID userId = userStatus.getId();
        try( ServerLock l = ThreadUtils.getWriteLock( userId ) )
        {
            // The file is written before the cache entry, under the user's write lock.
            writeObject( root.resolve( userId.toString() ), userStatus );
            statusByUser.put( userId, userStatus );
        }
    }

}
