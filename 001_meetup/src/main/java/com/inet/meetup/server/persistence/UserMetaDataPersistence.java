package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.api.model.UserMetaData;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Load and store of UserMetaData.
 */
public class UserMetaDataPersistence extends AbstractPersistence
{
    private Map<GUID, UserMetaData> metaDataByUser = new ConcurrentHashMap<>();

    private PersistenceEntry root;

    /**
     * Create a new UserMetaDataPersistence
     */
    public UserMetaDataPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/usermetadata" ) );
    }

    UserMetaDataPersistence( @Nonnull PersistenceEntry root )
    {
        // Unlike the other persistence classes, nothing is loaded at construction. Metadata is
        // read lazily per user.
        super( "MUUMD", 0 );
        this.root = root;
    }

    /**
     * Get the UserMetaData for a user
     *
     * @param userId of the user
     * @return the meta data or null
     */
    public UserMetaData getUserMetaData( @Nonnull GUID userId )
    {
        UserMetaData userMetaData = metaDataByUser.get( userId );
        if( userMetaData == null )
        {
            // Only a hit is cached, so a user without stored metadata reads storage again on every
            // call.
            try( ServerLock l = ThreadUtils.getReadLock( userId ) )
            {
                userMetaData = readObject( root.resolve( userId.toString() ), UserMetaData.class );
                // cache the users meta data
                if( userMetaData != null )
                {
                    metaDataByUser.put( userId, userMetaData );
                }
            }
        }
        return userMetaData;
    }

    /**
     * Save the UserMetaData of a user
     *
     * @param userId of the user
     * @param userMetaData to store
     */
    public void saveUserMetaData( @Nonnull GUID userId, @Nonnull UserMetaData userMetaData )
    {
        try( ServerLock l = ThreadUtils.getWriteLock( userId ) )
        {
            // The write lock excludes the read-lock load in getUserMetaData. This stops a
            // concurrent load from caching an older file version during the write.
            writeObject( root.resolve( userId.toString() ), userMetaData );
            metaDataByUser.put( userId, userMetaData );
        }
    }

}
