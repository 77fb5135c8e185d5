/*
 * Maps resource names to byte ranges inside numbered archive streams on the classpath. The
 * constructor reads the table from /res0: a skipped 2-byte value, an entry count and, for each
 * entry, a length-prefixed name, an archive number, a size and an offset. readResource and
 * openResource look up the name linearly, open /res plus the archive number and skip to the
 * offset. readResource returns exactly size bytes, while openResource returns the positioned
 * stream, and both give null on failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceIndex {
    private int resourceCount;
    private String[] names;
    private byte[] archiveIds;
    private short[] sizes;
    private int[] offsets;

    public ResourceIndex()
    {
        loadIndex();
    }

    /**
     * Any failure is swallowed, leaving entries unfilled; later lookups then fail inside their
     * callers' catch blocks.
     */
    private void loadIndex()
    {
        try
        {
            DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/res0" ) );
            int length;
            byte[] buffer = new byte[256];

            in.readShort();
            resourceCount = in.readUnsignedByte();

            names = new String[resourceCount];
            archiveIds = new byte[resourceCount];
            sizes = new short[resourceCount];
            offsets = new int[resourceCount];

            for( int i=0; i < resourceCount; i++ )
            {
                length = in.readUnsignedByte();
                in.readFully( buffer, 0, length );
                // Decoded with the platform default charset.
                names[i] = new String( buffer, 0, length );
                archiveIds[i] = (byte)in.readUnsignedByte();
                // Sizes are signed shorts, so a size above 32767 comes back negative and
                // readResource's allocation throws, yielding null.
                sizes[i] = in.readShort();
                offsets[i] = in.readInt();
            }

            in.close();
        }
        catch( Exception e )
        {
        }
    }

    private int indexOf( String name )
    {
        for( int i=0; i < resourceCount; i++ )
        {
            // The first match wins on duplicate names; an unknown name gives -1, which makes the
            // archiveIds lookup throw in the callers.
            if( names[i].equals( name ) ) return i;
        }

        return -1;
    }

    private byte[] readResource( String name )
    {
        try
        {
            int id = indexOf( name );
            DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/res" + archiveIds[id] ) );
            skipFully( in, offsets[id] );
            byte[] data = new byte[sizes[id]];
            in.readFully( data );

            in.close();
            System.gc();

            return data;
        }
        catch( Exception e )
        {
            return null;
        }
    }

    // a stream may skip fewer bytes than asked, so it is asked again; at the end readByte throws
    private static void skipFully( DataInputStream in, long count ) throws IOException
    {
        for( long skipped; count > 0; count -= skipped )
        {
            if( (skipped = in.skip( count )) <= 0 )
            {
                in.readByte();
                // Counting the byte read as skipped guarantees progress when skip returns 0.
                skipped = 1;
            }
        }
    }

    /**
     * The stream is not bounded by the entry's size, so reading to its end runs into whatever
     * follows in the archive; the caller must close it.
     */
    public final DataInputStream openResource( String name )
    {
        try
        {
            int id = indexOf( name );
            DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/res" + archiveIds[id] ) );
            skipFully( in, offsets[id] );

            return in;
        }
        catch( Exception e )
        {
            return null;
        }
    }

    public final Image loadImage( String name )
    {
        byte[] data = readResource( name );
        // If readResource returns null, data.length throws a NullPointerException, which this
        // method does not catch.
        return Image.createImage( data, 0, data.length );
    }
}
