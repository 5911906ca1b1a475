package com.inet.meetup.server.persistence;

import com.inet.id.GUID;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 * Load and store of attachments.
 */
public class AttachmentPersistence extends AbstractPersistence
{
    /**
     * Attachment content is stored with its own magic, separate from the metadata magic passed to
     * super.
     */
    private final AbstractPersistence attachmentCodec = new AbstractPersistence( "MUAD", 0 );

    private final PersistenceEntry root;

    /**
     * Create a new AttachmentPersistence. The used folder is meetup/attachments.
     */
    public AttachmentPersistence()
    {
        this( Persistence.getInstance().resolve( "meetup/attachments" ) );
    }

    /**
     * Create a new AttachmentPersistence
     *
     * @param root the folder of this persistence
     */
    AttachmentPersistence( @Nonnull PersistenceEntry root )
    {
        super( "MUAMD", 0 );
        this.root = root;
    }

    /**
     * Get the attachment meta data
     *
     * @param channelId of the channel
     * @param attachmentId of the attachment
     * @return the meta data of the attachment or null if it does not exist
     */
    public MeetUpAttachment getAttachment( GUID channelId, GUID attachmentId )
    {
        // The channel read lock lets attachments of one channel be used in parallel. It still
        // excludes deleteAttachments, which takes the channel write lock.
        try( ServerLock l = ThreadUtils.getReadLock( channelId );
             ServerLock sl = ThreadUtils.getReadLock( attachmentId ) )
        {
            // Metadata is stored as '<channel id>/<attachment id>.metadata' next to the '.data'
            // content file.
            PersistenceEntry attachmentEntry =
                root.resolve( channelId + "/" + attachmentId + ".metadata" );
            return readObject( attachmentEntry, MeetUpAttachment.class );
        }
    }

    /**
     * Get the file content as stream for an attachment
     *
     * @param channelId of the channel
     * @param attachmentId of the attachment
     * @return the file as stream
     */
    public InputStream getAttachmentStream( GUID channelId, GUID attachmentId )
    {
        try( ServerLock l = ThreadUtils.getReadLock( channelId );
             ServerLock sl = ThreadUtils.getReadLock( attachmentId ) )
        {
            PersistenceEntry attachmentEntry =
                root.resolve( channelId + "/" + attachmentId + ".data" );
            // Returns null if the content is missing or does not carry the attachment magic.
            return attachmentCodec.readStream( attachmentEntry );
        }
    }

    /**
     * Store the meta data and the file content of an attachment
     *
     * @param channelId of the channel
     * @param attachment to store
     * @param is the file content of the attachment
     */
    public void saveAttachment( @Nonnull GUID channelId, @Nonnull MeetUpAttachment attachment,
                                @Nonnull InputStream is )
    {
        GUID attachmentId = attachment.getId();
        try( ServerLock l = ThreadUtils.getReadLock( channelId );
             ServerLock sl = ThreadUtils.getWriteLock( attachmentId ) )
        {
            // write the meta data
            PersistenceEntry attachmentEntry =
                root.resolve( channelId + "/" + attachmentId + ".metadata" );
            // The metadata is written before the content. Both entries are written under the
            // attachment write lock, so readers of either file wait until both are stored.
            writeObject( attachmentEntry, attachment );

            // write the content
            attachmentEntry = root.resolve( channelId + "/" + attachmentId + ".data" );
            // Passing a stream makes writeObject encode the content while it is consumed, instead
            // of buffering it.
            attachmentCodec.writeObject( attachmentEntry, is );
        }
    }

    /**
     * Update the meta data of an existing attachment
     *
     * @param channelId of the channel
     * @param attachment to save
     */
    public void updateAttachmentMetaData( @Nonnull GUID channelId, @Nonnull MeetUpAttachment attachment )
    {
        GUID attachmentId = attachment.getId();
        try( ServerLock l = ThreadUtils.getReadLock( channelId );
             ServerLock sl = ThreadUtils.getWriteLock( attachmentId ) )
        {
            PersistenceEntry attachmentEntry =
                root.resolve( channelId + "/" + attachmentId + ".metadata" );
            writeObject( attachmentEntry, attachment );
        }
    }

    /**
     * Delete an attachment
     *
     * @param channelId of the channel
     * @param attachmentId of the attachment to delete
     */
    public void deleteAttachment( @Nonnull GUID channelId, @Nonnull GUID attachmentId )
    {
        try( ServerLock l = ThreadUtils.getReadLock( channelId );
             ServerLock sl = ThreadUtils.getWriteLock( attachmentId ) )
        {
            // Both files of the attachment are removed under one write lock.
            root.resolve( channelId.toString() + "/" + attachmentId.toString() + ".data" ).deleteValue();
            root.resolve( channelId.toString() + "/" + attachmentId.toString() + ".metadata" ).deleteValue();
        }
    }

    /**
     * Delete all attachments which belongs to a channel
     *
     * @param channelId of the channel
     */
    public void deleteAttachments( @Nonnull GUID channelId )
    {
        // A write lock on the channel waits for every per-attachment operation, since all of those
        // hold the channel read lock.
        try( ServerLock l = ThreadUtils.getWriteLock( channelId ) )
        {
            // Removes the whole channel folder, including all attachment data and metadata files.
            root.resolve( channelId.toString() ).deleteTree();
        }
    }
}
