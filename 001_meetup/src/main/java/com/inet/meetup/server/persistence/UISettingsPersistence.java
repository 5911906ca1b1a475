package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.api.model.UISettings;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Load and store of UISettings
 */
public class UISettingsPersistence extends AbstractPersistence
{
    private Map<GUID, UISettings> settingsByUser = new ConcurrentHashMap<>();

    private PersistenceEntry root;

    /**
     * Create a new UISettingsPersistence
     */
    public UISettingsPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/uisettings" ) );
    }

    UISettingsPersistence( @Nonnull PersistenceEntry root )
    {
        super( "MUUIS", 0 );
        this.root = root;
        // load all settings
        root.walk().forEach( ( entry ) -> {
            UISettings settings = readObject( entry, UISettings.class );
            if( settings != null )
            {
                settingsByUser.put( GUID.valueOf( entry.getName() ), settings );
            }
        } );
    }

    /**
     * Get the UISettings for a user
     *
     * @param userId of the user
     * @return the settings or null
     */
    public UISettings getUISettings( GUID userId )
    {
        // Returns null for a user that has never saved settings.
        return settingsByUser.get( userId );
    }

    /**
     * Save the UISettings of a user
     *
     * @param userId of the user
     * @param settings to store
     */
    public void saveUISettings( @Nonnull GUID userId, @Nonnull UISettings settings )
    {
        try( ServerLock l = ThreadUtils.getWriteLock( userId ) )
        {
            writeObject( root.resolve( userId.toString() ), settings );
            // The file is written before the cache entry, so the cache holds only persisted
            // settings.
            settingsByUser.put( userId, settings );
        }
    }

}
