package com.inet.meetup.api.attachments;

import com.inet.annotations.InternalApi;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.http.utils.MimeTypes;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.util.SimpleMarkDownFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.MeetUpAttachment;
import com.inet.meetup.server.MessageFormatter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities around meetup attachments
 */
@InternalApi
public class MeetUpAttachmentUtils
{

    /**
     * An attachment is a part of a meetup message that represents a file. It can, but not must be displayed in the UI. If there is no
     * hint given by the type the UI will just display the file and let the user download and open it.
     */
    public static final String TYPE_FILE = "file";

    /**
     * image attachment. The attachment is an image and some client side code will try to load the image, read some meta data about ist, and
     * renders ist directly into the chatflow.
     */
    public static final String TYPE_IMAGE = "image";

    /**
     * card contains data that is rendered next to special urls. E.g. a contact or a user. If there is a corresponding card handler for such a
     * url the handler can render the card into the system and reconnect updates for this card. If there is no handler the url can be just
     * displayed in the messages view.
     */
    public static final String TYPE_CARD = "card";

    /**
     * Get a html preview of the attachment if there is one or null if the standard preview is enough
     * 
     * @param channelId the channel of the attachment
     * @param attachment the attachment
     * @return the preview, or null
     * @throws IOException in rare case of any io error
     */
    public static String getPreviewHtml( GUID channelId, MeetUpAttachment attachment ) throws IOException
    {
        // Only card attachments get custom HTML. Every other type returns null so the standard
        // preview is used. The switch needs a non-null type, otherwise it throws
        // NullPointerException.
        switch( attachment.getType() )
        {
            case TYPE_CARD :
                // The stream is read as JSON written from a CardAttachment, as
                // DefaultCommandHandler does.
                try (InputStream stream = MeetUpManager.getInstance().getAttachmentStream( channelId, attachment.getId() ))
                {
                    Json json = new Json();
                    CardAttachment card = json.fromJson( stream, CardAttachment.class );
                    String url = card.getUrl();
                    String title = card.getTitle();
                    List<LocalizedKey> fields = card.getFields();

                    StringBuilder buf = new StringBuilder();
                    buf.append( "<div class=\"meetupattachmentcard\">\n" );
                    buf.append( "<div class=\"cardtitle\">" );
                    // Only relative urls and http or https urls become a link. Any other scheme,
                    // or a url that cannot be parsed, leaves the title as plain text.
                    boolean hasLink = !StringFunctions.isEmpty( url ) && isLinkableUrl( url );
                    if( hasLink )
                    {
                        buf.append( "<a href=\"" + encodeHtml( url ) + "\" target=\"_blank\">" );
                    }
                    // StringBuilder appends a null title as the text "null".
                    buf.append( encodeHtml( title ) );
                    if( hasLink )
                    {
                        buf.append( "</a>" );
                    }
                    buf.append( "</div>\n" );
                    if( fields != null && !fields.isEmpty() )
                    {
                        buf.append( "<div class=\"cardfields\">\n" );
                        for( LocalizedKey localizedKey : fields )
                        {
                            buf.append( "<div class=\"cardfield\">\n" );
                            buf.append( "<div class=\"cardfieldlabel\">" );
                            // Each field is one row of label and value. Both are converted from
                            // markdown and then passed through the command formatter.
                            buf.append( MessageFormatter
                                .formatCommand( SimpleMarkDownFunctions.convertToHtml( localizedKey.getKey() ) ) );
                            buf.append( "</div>\n" );
                            buf.append( "<div class=\"cardfieldvalue\">" );
                            buf.append( MessageFormatter
                                .formatCommand( SimpleMarkDownFunctions.convertToHtml( localizedKey.getDisplayName() ) ) );
                            buf.append( "</div>\n" );
                            buf.append( "</div>\n" );
                        }
                        buf.append( "</div>\n" );
                    }
                    buf.append( "</div>" );
                    return buf.toString();
                }
        }
        return null;

    }

    /**
     * Check whether the url is a relative url or uses the http or https scheme, so that it can be rendered as a hyperlink.
     * 
     * @param url the url
     * @return true, if the url can be rendered as a hyperlink
     */
    private static boolean isLinkableUrl( String url )
    {
        try
        {
            // A URI without a scheme is relative and is linked. Schemes compare
            // case-insensitively, so "HTTPS" passes.
            String scheme = new URI( url ).getScheme();
            return scheme == null || "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme );
        }
        catch( URISyntaxException e )
        {
            return false;
        }
    }

    /**
     * Escape the characters that have a special meaning in html text and attribute values.
     * 
     * @param text the text, can be null
     * @return the escaped text, or null if the text is null
     */
    private static String encodeHtml( String text )
    {
        // Null passes through, and empty input gives an empty string.
        if( text == null )
        {
            return null;
        }
        StringBuilder escaped = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ )
        {
            char ch = text.charAt( i );
            switch( ch )
            {
                case '&' :
                    escaped.append( "&amp;" );
                    break;
                case '<' :
                    escaped.append( "&lt;" );
                    break;
                case '>' :
                    escaped.append( "&gt;" );
                    break;
                // Quotes are escaped too, so the result can sit inside the double-quoted href
                // attribute.
                case '"' :
                    escaped.append( "&quot;" );
                    break;
                case '\'' :
                    escaped.append( "&#39;" );
                    break;
                default :
                    escaped.append( ch );
            }
        }
        return escaped.toString();
    }

    /**
     * Update the meta data on the attachment to be a typed meta data collection that as many additional meta datas as possible that help the
     * user to display the meta data. So for an image we add preview sizes here as well.
     * 
     * @param channelId the id of the channel
     * @param attachment the attachment
     * @throws IOException
     */
    public static void updateMetaDataForPreview( GUID channelId, MeetUpAttachment attachment ) throws IOException
    {
        // The MIME type comes from the file name only. Attachments whose name is not an image type
        // are left untouched.
        String mimeType = MimeTypes.getMimeType( attachment.getName() );
        if( mimeType != null && mimeType.startsWith( "image/" ) )
        {
            // look if we have meta data in it.
            MeetUpManager manager = MeetUpManager.getInstance();
            // -1 means not yet known. The fallback read and the final size check depend on these
            // sentinels.
            int width = -1;
            int height = -1;
            int orientation = -1;
            BufferedImage bufferedImage = null;
            try (InputStream stream = MeetUpManager.getInstance().getAttachmentStream( channelId, attachment.getId() ))
            {
                if( stream != null )
                {
                    try (ImageInputStream imageInputStream = ImageIO.createImageInputStream( stream ))
                    {
                        Iterator<ImageReader> imageReaders = ImageIO.getImageReaders( imageInputStream );
                        if( imageReaders != null && imageReaders.hasNext() )
                        {
                            ImageReader reader = imageReaders.next();
                            if( reader != null )
                            {
                                reader.setInput( imageInputStream );
                                // Only the first image is measured. Further images in the file are
                                // ignored.
                                int numImages = reader.getNumImages( true );
                                if( numImages > 0 )
                                {
                                    width = reader.getWidth( 0 );
                                    height = reader.getHeight( 0 );
                                    bufferedImage = reader.read( 0 );
                                }

                                // look if we have the exif orientation within the meta.
                                IIOMetadata imageMetadata = reader.getImageMetadata( 0 );
                                // Orientation is only looked for in JPEG metadata. Other formats
                                // keep -1 and are never transposed.
                                if( imageMetadata.isStandardMetadataFormatSupported() &&
                                    Arrays.asList( imageMetadata.getMetadataFormatNames() ).contains( "javax_imageio_jpeg_image_1.0" ) )
                                {

                                    Node root = imageMetadata.getAsTree( "javax_imageio_jpeg_image_1.0" );
                                    NodeList childNodes = root.getChildNodes();

                                    for( int i = 0; i < childNodes.getLength(); i++ )
                                    {
                                        Node node = childNodes.item( i );
                                        if( "markerSequence".equals( node.getNodeName() ) )
                                        {
                                            NodeList marker = node.getChildNodes();
                                            for( int j = 0; j < marker.getLength(); j++ )
                                            {
                                                IIOMetadataNode iioMetadataNode = (IIOMetadataNode)marker.item( j );
                                                // Only marker nodes that carry raw bytes as user
                                                // object are inspected.
                                                byte[] data = (byte[])iioMetadataNode.getUserObject();
                                                if( data != null )
                                                {
                                                    ByteBuffer buffer = ByteBuffer.wrap( data );
                                                    byte[] header = new byte[4];
                                                    // Data shorter than four bytes throws
                                                    // BufferUnderflowException here. The catch below
                                                    // swallows it and orientation stays -1.
                                                    buffer.get( header );
                                                    String dataHeader = new String( header );
                                                    if( "Exif".equals( dataHeader ) )
                                                    {
                                                        orientation = readExifOrientation( data );
                                                    }
                                                    // The first orientation found wins, and both loops
                                                    // stop once it is set.
                                                    if( orientation != -1 )
                                                    {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if( orientation != -1 )
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch( Throwable t )
                    {
                        // ignore this problem and try to read the image in a more classic way below
                    }
                }
            }

            // we don't have it until now? try to read the image completely
            if( bufferedImage == null && width < 0 && height < 0 )
            {
                // This fallback runs only when the reader produced nothing at all. If the reader
                // got width and height but read(0) failed, those dimensions are kept and no second
                // read is made.
                try (InputStream stream = MeetUpManager.getInstance().getAttachmentStream( channelId, attachment.getId() ))
                {
                    bufferedImage = ImageIO.read( stream );
                }
                catch( Throwable t )
                {
                    // ignore this problem, we will not be able to create a thumbnail
                }
            }

            // The decoded pixel size overrides the values reported by the reader.
            if( bufferedImage != null )
            {
                width = bufferedImage.getWidth();
                height = bufferedImage.getHeight();
            }
            // now we have dimensions for real.
            if( width > 0 && height > 0 )
            {
                if( orientation != -1 )
                {
                    switch( orientation )
                    {
                        // These orientations turn the image by a quarter, so the displayed box is
                        // transposed. For example, a 4000x3000 photo with orientation 6 previews
                        // as 3000x4000.
                        case 5 : // 5: Vertical / Horizontal flip
                        case 6 : // 6: Rotate 90 CW
                        case 7 : // 7: Rotate 90 CW, Vertical flip
                        case 8 : // 8: Rotate 270 CW
                        {
                            // in those cases the real width is the height
                            int swap = width;
                            width = height;
                            height = swap;
                            break;
                        }

                    }
                }

                // The aspect is taken before clamping, so both steps keep the original ratio. The
                // positive width and height checked above keep the division defined.
                float aspect = (float)width / height;
                // Fit into a 500 by 500 box. For 1200x800, aspect 1.5 gives width 500 and height
                // floor(500/1.5) = 333. For 800x2000, aspect 0.4 first gives 500x1250, then height
                // 500 and width floor(500*0.4) = 200. Smaller images are not enlarged.
                if( width > 500 )
                {
                    width = 500;
                    height = (int)Math.floor( 500 / aspect );
                }
                if( height > 500 )
                {
                    height = 500;
                    width = (int)Math.floor( 500 * aspect );
                }

                // The type becomes image only when real dimensions were found. Otherwise the
                // attachment is not changed and nothing is stored.
                attachment.setType( TYPE_IMAGE );
                attachment.addProperty( "previewWidth", String.valueOf( width ) );
                attachment.addProperty( "previewHeight", String.valueOf( height ) );
                manager.updateAttachmentMetaData( channelId, attachment );
            }
        }
    }

    /**
     * Read the orientation tag from the EXIF data of a jpeg marker.
     * 
     * @param exifData the data of the EXIF marker
     * @return the orientation, or -1 if not found
     */
    private static int readExifOrientation( byte[] exifData )
    {
        // Empty data means no orientation rather than an error.
        if( exifData == null || exifData.length == 0 )
        {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap( exifData );
        // A wrong header or a nonzero following short throws IllegalArgumentException. The
        // caller's catch turns this into no orientation.
        if( buffer.getInt() != 0x45786966 || buffer.getShort() != 0 )
            throw new IllegalArgumentException( "Invalid EXIF Header!" );

        // Slice so that position 0 is the start of the TIFF header. The IFD offset read below is
        // relative to it.
        ByteBuffer tiff = buffer.slice();
        // The byte order mark sets the order for every later read from the TIFF block.
        switch( tiff.getShort() )
        {
            case 0x4d4d :
                tiff.order( ByteOrder.BIG_ENDIAN );
                break;
            case 0x4949 :
                tiff.order( ByteOrder.LITTLE_ENDIAN );
                break;
            default :
                throw new IllegalArgumentException( "Invalid byte order!" );
        }
        if( tiff.getShort() != 42 )
            throw new IllegalArgumentException( "Invalid TIFF Header!" );
        // Jump to the first IFD. Entries in further IFDs are not searched.
        tiff.position( tiff.getInt() );
        // The entry count is unsigned 16 bit, hence the mask. Each entry is 12 bytes: tag 2, type
        // 2, count 4, value 4.
        for( int i = 0, n = tiff.getShort() & 0xffff; i < n; i++ )
        {
            int tag = tiff.getShort();
            if( tag == 0x0112 )
            {
                // After the 2 tag bytes, skip type and count (6 bytes) to reach the value field. A
                // short value sits in its first two bytes.
                tiff.position( tiff.position() + 6 );
                // Only the low byte is kept. The orientation values handled by the caller fit in
                // one byte.
                return tiff.getShort() & 0xff;
            }
            // Otherwise skip the remaining 10 bytes of this 12-byte entry.
            tiff.position( tiff.position() + 10 );
        }
        // The tag is absent from the first IFD.
        return -1;
    }
}
