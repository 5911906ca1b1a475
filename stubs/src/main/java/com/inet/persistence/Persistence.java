/* Stand-in of the host platform: the persistence, a folder tree under the data folder. */
package com.inet.persistence;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The hierarchical key/value store of the host: an entry is a path under the data folder, its value a file and its
 * children the entries of the folder of that path.
 */
public class Persistence
{
    private static volatile Persistence instance;

    private final Path folder;

    private Persistence( Path folder )
    {
        this.folder = folder;
    }

    /**
     * @return the persistence, in the data folder set last (by default "data")
     */
    public static Persistence getInstance()
    {
        if( instance == null )
        {
            setFolder( Paths.get( "data" ) );
        }
        return instance;
    }

    /**
     * Sets the data folder; it is created on first use.
     * @param folder the data folder
     */
    public static synchronized void setFolder( Path folder )
    {
        instance = new Persistence( folder.toAbsolutePath().normalize() );
    }

    /**
     * @return the data folder
     */
    public Path getFolder()
    {
        return folder;
    }

    /**
     * @param slashPath a path of names separated by "/"
     * @return the entry of that path
     */
    public PersistenceEntry resolve( String slashPath )
    {
        return new PersistenceEntry( folder, slashPath );
    }
}
