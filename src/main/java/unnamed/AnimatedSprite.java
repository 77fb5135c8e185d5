/*
 * Builds an animated sprite from a stream that holds, in order, a region table, frames made of
 * placed regions, timed sequences and then image data up to the end of the stream. The constructor
 * runs readData, loadImage and computeSizes in that order, because reading the image consumes and
 * closes the stream and the sizes need the parsed frames. At draw time drawSequence maps elapsed
 * milliseconds to a frame through frameAt. drawFrame then draws each of that frame's parts by
 * clipping to one image region and blitting it. Any exception during loading is printed and
 * swallowed, leaving later fields unset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
    /*<SPRITE.BIN FORMAT>

        (1 byte): Region count N

        (4 bytes * N): Region data

            4 bytes region data:
                - XOffset       (1 byte)
                - YOffset       (1 byte)
                - Width         (1 byte)
                - Height        (1 byte)

        (1 byte): Part count P

        (X bytes * P): Part data

            X bytes part data:
                - PartCount K               (1 byte)
                - K entries of:
                    - RegionId              (1 byte)
                    - XOffset               (1 short)
                    - YOffset               (1 short)

        (1 byte): Sequence count S

        (X bytes * S): Sequence data

            X bytes sequence data:
                - TimeCount K               (1 byte)
                - K entries of:
                    - PartId                (1 byte)
                    - Time length (millis)  (1 short)

        (rest): PNG image data

    </SPRITE.BIN FORMAT>

      This format is for animated sprites with variable duration.

    */

    private int regionCount, frameCount, sequenceCount;
    /**
     * Decoded from every byte left in the stream after the sequence table; it stays null if
     * loading fails before that point.
     */
    private Image image;
    /**
     * Scratch results of computeBoundsX and computeBoundsY, which overwrite them on each call;
     * after construction they hold the bounds of the last frame measured.
     */
    public int minX, minY, maxX, maxY;

    /**
     * Each region's unsigned source rectangle is stored in signed bytes; readers mask with 0xFF so
     * values 128 to 255 come back intact.
     */
    private byte[] regionData; // 4
    /**
     * For each frame, flat triples of region id, signed x offset and signed y offset relative to
     * the draw point.
     */
    private short[][] frameParts; // 3
    /**
     * The total in slot 0 is summed in a short, so totals above 32767 ms wrap around.
     */
    private short[][] sequenceTimings; // [0] total length, then (frame id, millis) pairs
    /**
     * Cached per frame at load time from the unmirrored bounds, so a mirrored draw reports the
     * same width.
     */
    private short[] frameWidths;
    private short[] frameHeights;

    /**
     * The stream is closed once the image has been read, so the caller cannot use it afterwards.
     */
    public AnimatedSprite( DataInputStream in )
    {
        try
        {
            readData( in );
            loadImage( in, null );

            computeSizes();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void readData( DataInputStream in ) throws Exception
    {
        // total regions
        regionCount = in.readUnsignedByte();
        // Each region takes 4 bytes, so region i starts at i << 2; region 3 begins at index 12.
        regionData = new byte[regionCount << 2];
        for( int i=0; i < regionCount; i++ )
        {
            regionData[(i << 2) + 0] = (byte)in.readUnsignedByte();
            regionData[(i << 2) + 1] = (byte)in.readUnsignedByte();
            regionData[(i << 2) + 2] = (byte)in.readUnsignedByte();
            regionData[(i << 2) + 3] = (byte)in.readUnsignedByte();
        }

        // total frames
        frameCount = in.readUnsignedByte();
        frameParts = new short[frameCount][];
        for( int i=0; i < frameCount; i++ )
        {
            int partCount = in.readUnsignedByte();
            frameParts[i] = new short[partCount * 3];

            for( int k=0; k < partCount; k++ )
            {
                short regionId = (short)in.readUnsignedByte();
                // Offsets are read as signed 16-bit values, so parts may sit left of or above the
                // draw point.
                short xOffset = in.readShort();
                short yOffset = in.readShort();
                frameParts[i][(k * 3) + 0] = regionId;
                frameParts[i][(k * 3) + 1] = xOffset;
                frameParts[i][(k * 3) + 2] = yOffset;
            }
        }

        // total sequences
        sequenceCount = in.readUnsignedByte();
        sequenceTimings = new short[sequenceCount][];
        for( int i=0; i < sequenceCount; i++ )
        {
            short length = 0;
            int stepCount = in.readUnsignedByte();
            // One slot for the total plus two per step: 3 steps need 7 slots.
            sequenceTimings[i] = new short[(stepCount << 1) + 1];
            for( int j=0; j < stepCount; j++ )
            {
                short frameId = (short)in.readUnsignedByte();
                short time = in.readShort();

                sequenceTimings[i][1 + (j << 1) + 0] = frameId;
                sequenceTimings[i][1 + (j << 1) + 1] = time;

                length += time;
            }

            sequenceTimings[i][0] = length;
        }
    }

    /**
     * Reads everything left in the stream in 128-byte chunks, so the image must be the last data
     * in it; a non-null palette recolors the bytes through PngUtil before decoding, and the
     * constructor passes null.
     */
    private void loadImage( DataInputStream in, int[] palette ) throws Exception
    {
        int read = 0;
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        read = in.read( buffer );
        while( read != -1 )
        {
            bytesOut.write( buffer, 0, read );
            read = in.read( buffer );
        }

        byte[] bytes = bytesOut.toByteArray();
        if( palette != null ) PngUtil.recolorPng( bytes, palette );
        image = Image.createImage( bytes, 0, bytes.length );

        bytesOut.close();
        in.close();
    }

    /**
     * Sizes use transform 0, so the cached width ignores mirroring.
     */
    private void computeSizes()
    {
        frameWidths = new short[frameCount];
        frameHeights = new short[frameCount];
        for( int i=0; i < frameCount; i++ )
        {
            frameWidths[i] = (short)computeBoundsX( i, 0 );
            frameHeights[i] = (short)computeBoundsY( i );
        }
    }

    /**
     * time is made non-negative first, so -120 selects the same frame as 120; any failure, such as
     * an unknown id or an empty or zero-length looping sequence, only prints the time.
     */
    public final void drawSequence( Graphics g, int sequenceId, long time, int x, int y, boolean loop, int transform )
    {
        try
        {
            int frameId = frameAt( sequenceId, Math.abs(time), loop );
            drawFrame( g, frameId, x, y, transform );
        }
        catch( Exception e )
        {
            System.out.println( "Time = " + time );
        }
    }

    public final void drawFrame( Graphics g, int frameId, int x, int y, int transform )
    {
        int regionId, regionXOffset, regionYOffset;
        short[] parts = frameParts[frameId];
        for( int i=0; i < parts.length / 3; i++ )
        {
            regionId = parts[i * 3 + 0];
            regionXOffset = parts[i * 3 + 1];
            regionYOffset = parts[i * 3 + 2];

            // Only an exact TRANS_MIRROR flips part offsets about x; every other transform keeps
            // the unmirrored offsets.
            if( transform == Sprite.TRANS_MIRROR )
            {
                // drawPart then subtracts the region width, so a part at offset 10 with width 16
                // spans x-26 to x-10, the mirror of x+10 to x+26.
                drawPart( g, regionId, x - regionXOffset, y + regionYOffset, transform );
            }
            else
            {
                drawPart( g, regionId, x + regionXOffset, y + regionYOffset, transform );
            }
        }
    }

    private void drawPart( Graphics g, int regionId, int x, int y, int transform )
    {
        int xPos = regionData[(regionId << 2) + 0] & 0xFF;
        int yPos = regionData[(regionId << 2) + 1] & 0xFF;
        int width = regionData[(regionId << 2) + 2] & 0xFF;
        int height = regionData[(regionId << 2) + 3] & 0xFF;

        if( transform == Sprite.TRANS_MIRROR ) x -= width;
        // The clip replaces any clip the caller had set and is left on this region after the call,
        // so later drawing on g must reset it.
        g.setClip( x, y, width, height );
        g.drawRegion( image, xPos, yPos, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Adds step durations until the running sum passes time and returns the frame of the last step
     * added. With steps (frame 2, 100 ms) and (frame 5, 50 ms), time 0 gives frame 2, and times
     * 100 and 120 give frame 5. With loop, time 170 becomes 20 and gives frame 2; without loop,
     * times past the end give the last frame.
     */
    private int frameAt( int sequenceId, long time, boolean loop )
    {
        long currentTime = 0;
        int i = 0;
        int max = (sequenceTimings[sequenceId].length - 1) >> 1;
        // Looping wraps time by the total length; a total of zero makes the modulo throw.
        if( loop ) time = time % sequenceTimings[sequenceId][0];

        while( currentTime <= time && i < max )
        {
            currentTime += sequenceTimings[sequenceId][1 +  (i<<1) + 1];
            i++;
        }

        // i - 1 indexes the last step whose start time is at or before time; an empty sequence
        // leaves i at 0 and the index at -1, which throws.
        return sequenceTimings[sequenceId][1 + ((i - 1) << 1)];
    }

    public final int getFrameWidth( int frameId )
    {
        return frameWidths[frameId];
    }

    /**
     * Width of the union of the frame's parts along x: parts at x 0 with width 16 and at x 10 with
     * width 20 give minX 0, maxX 30 and width 30. With TRANS_MIRROR the spans are negated,
     * matching where drawFrame places them.
     */
    private int computeBoundsX( int frameId, int transform )
    {
        int regionId;
        int regionXOffset;
        int regionWidth;
        short[] parts = frameParts[frameId];
        // Starting from the extreme values means a frame with no parts gives MIN_VALUE -
        // MAX_VALUE, which wraps to 1.
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        for( int i=0; i < parts.length / 3; i++ )
        {
            regionId = parts[(i * 3) + 0];
            regionXOffset = parts[(i * 3) + 1];
            regionWidth = regionData[(regionId << 2) + 2] & 0xFF;

            if( transform == Sprite.TRANS_MIRROR )
            {
                minX = Math.min( minX, -regionXOffset - regionWidth );
                maxX = Math.max( maxX, -regionXOffset );
            }
            else
            {
                minX = Math.min( minX, regionXOffset );
                maxX = Math.max( maxX, regionXOffset + regionWidth );
            }
        }

        return Math.abs( maxX - minX );
    }

    public final int getFrameHeight( int frameId )
    {
        return frameHeights[frameId];
    }

    /**
     * Same union measure along y; mirroring does not change heights, so no transform is taken.
     */
    private int computeBoundsY( int frameId )
    {
        int regionId;
        int regionYOffset;
        int regionHeight;
        short[] parts = frameParts[frameId];
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        for( int i=0; i < parts.length / 3; i++ )
        {
            regionId = parts[(i * 3) + 0];
            regionYOffset = parts[(i * 3) + 2];
            regionHeight = regionData[(regionId << 2) + 3] & 0xFF;

            minY = Math.min( minY, regionYOffset );
            maxY = Math.max( maxY, regionYOffset + regionHeight );
        }

        return Math.abs( maxY - minY );
    }
}
