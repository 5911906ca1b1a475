/* Stand-in of the host platform: an entry of the persistence, kept as a file or folder under the data folder. */
package com.inet.persistence;

import com.inet.error.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An entry: a path with an optional value (a file) and children (the entries of the folder). Equal by path.
 */
public class PersistenceEntry
{
    private final Path root;

    private final String path;

    PersistenceEntry( Path root, String path )
    {
        this.root = root;
        this.path = path.replaceAll( "^/+|/+$", "" );
    }

    private Path file()
    {
        return root.resolve( path );
    }

    /**
     * @return the path below the data folder, names separated by "/"
     */
    public String getPath()
    {
        return path;
    }

    /**
     * @return the last name of the path
     */
    public String getName()
    {
        return path.substring( path.lastIndexOf( '/' ) + 1 );
    }

    /**
     * @return the parent entry
     */
    public PersistenceEntry getParent()
    {
        int slash = path.lastIndexOf( '/' );
        return new PersistenceEntry( root, slash < 0 ? "" : path.substring( 0, slash ) );
    }

    /**
     * @param relativeSlashPath a path relative to this entry
     * @return the entry of that path
     */
    public PersistenceEntry resolve( String relativeSlashPath )
    {
        return new PersistenceEntry( root, path.isEmpty() ? relativeSlashPath : path + "/" + relativeSlashPath );
    }

    /**
     * @return whether the entry has a value
     */
    public boolean hasValue()
    {
        return Files.isRegularFile( file() );
    }

    /**
     * @return a new copy of the value, or null if there is none
     * @throws IOException on read errors
     */
    public byte[] getBytes() throws IOException
    {
        return hasValue() ? Files.readAllBytes( file() ) : null;
    }

    /**
     * @param data the new value
     */
    public void setBytes( byte[] data )
    {
        try( OutputStream out = openOutputStream() )
        {
            out.write( data );
        }
        catch( IOException e )
        {
            ErrorCode.throwAny( e );
        }
    }

    /**
     * @return a stream of the value, or null if there is none
     * @throws IOException on read errors
     */
    public InputStream getInputStream() throws IOException
    {
        return hasValue() ? Files.newInputStream( file() ) : null;
    }

    /**
     * Sets the value to the content of the stream, which is read to its end before this returns.
     * @param in the content
     */
    public void setInputStream( InputStream in )
    {
        try
        {
            Files.createDirectories( file().getParent() );
            Files.copy( in, file(), StandardCopyOption.REPLACE_EXISTING );
        }
        catch( IOException e )
        {
            ErrorCode.throwAny( e );
        }
    }

    /**
     * @return a stream that replaces the value
     * @throws IOException on errors
     */
    public OutputStream openOutputStream() throws IOException
    {
        Files.createDirectories( file().getParent() );
        return Files.newOutputStream( file() );
    }

    /**
     * Removes the value, if any.
     */
    public void deleteValue()
    {
        try
        {
            if( hasValue() )
            {
                Files.delete( file() );
            }
        }
        catch( IOException e )
        {
            ErrorCode.throwAny( e );
        }
    }

    /**
     * Removes the entry with its value and all its descendants.
     */
    public void deleteTree()
    {
        if( !Files.exists( file() ) )
        {
            return;
        }
        try( Stream<Path> files = Files.walk( file() ) )
        {
            for( Path p : files.sorted( Comparator.reverseOrder() ).collect( Collectors.toList() ) )
            {
                Files.delete( p );
            }
        }
        catch( IOException e )
        {
            ErrorCode.throwAny( e );
        }
    }

    /**
     * @return a new, mutable list of the direct children, empty if there are none
     */
    public List<PersistenceEntry> getChildren()
    {
        List<PersistenceEntry> children = new ArrayList<>();
        if( Files.isDirectory( file() ) )
        {
            try( Stream<Path> files = Files.list( file() ) )
            {
                files.forEach( p -> children.add( resolve( p.getFileName().toString() ) ) );
            }
            catch( IOException e )
            {
                ErrorCode.throwAny( e );
            }
        }
        return children;
    }

    /**
     * @return all descendant entries
     */
    public Stream<PersistenceEntry> walk()
    {
        return getChildren().stream().flatMap( child -> Stream.concat( Stream.of( child ), child.walk() ) );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof PersistenceEntry && ( (PersistenceEntry)obj ).path.equals( path ) && ( (PersistenceEntry)obj ).root.equals( root );
    }

    @Override
    public int hashCode()
    {
        return path.hashCode();
    }

    @Override
    public String toString()
    {
        return path;
    }
}
