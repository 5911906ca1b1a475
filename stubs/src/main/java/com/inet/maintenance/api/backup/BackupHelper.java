/* Stand-in of the host platform: zips a persistence folder and unzips it back. */
package com.inet.maintenance.api.backup;

import com.inet.persistence.PersistenceEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips and unzips persistence folders.
 */
public class BackupHelper
{
    /**
     * Writes every value below the folder into a zip, by its path relative to the folder.
     * @param folder the folder
     * @param zipFile the zip to write
     * @param progress receives the progress
     * @throws IOException on errors
     */
    public void createZipFromFolderContent( PersistenceEntry folder, Path zipFile, FileProgress progress ) throws IOException
    {
        List<PersistenceEntry> files = folder.walk().filter( PersistenceEntry::hasValue ).collect( Collectors.toList() );
        Files.createDirectories( zipFile.getParent() );
        try( ZipOutputStream zip = new ZipOutputStream( Files.newOutputStream( zipFile ) ) )
        {
            int count = 0;
            for( PersistenceEntry file : files )
            {
                zip.putNextEntry( new ZipEntry( file.getPath().substring( folder.getPath().length() + 1 ) ) );
                try( InputStream in = file.getInputStream() )
                {
                    in.transferTo( zip );
                }
                zip.closeEntry();
                count++;
                progress.progressUpdate( count * 100 / files.size(), count );
            }
        }
        if( files.isEmpty() )
        {
            progress.progressUpdate( 100, 0 );
        }
    }

    /**
     * Writes every file of the zip into the folder.
     * @param zipFile the zip
     * @param folder the folder
     * @param clearFolder whether the folder is emptied first
     * @param progress receives the progress
     * @throws IOException on errors
     */
    public void extractZipIntoFolder( Path zipFile, PersistenceEntry folder, boolean clearFolder, FileProgress progress ) throws IOException
    {
        if( clearFolder )
        {
            folder.deleteTree();
        }
        int count = 0;
        try( ZipInputStream zip = new ZipInputStream( Files.newInputStream( zipFile ) ) )
        {
            for( ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry() )
            {
                if( !entry.isDirectory() )
                {
                    PersistenceEntry file = folder.resolve( entry.getName() );
                    try( OutputStream out = file.openOutputStream() )
                    {
                        zip.transferTo( out );
                    }
                    progress.progressUpdate( 0, ++count );
                }
            }
        }
        progress.progressUpdate( 100, count );
    }
}
