package app.radar.buffer;

import java.nio.ByteBuffer;

import app.radar.util.ByteUtils;

public class PacketReader
{
    public PacketReader ()
    {
        // Make sure the shared ByteUtils instance exists
        if (ByteUtils.instance == null)
        {
            ByteUtils.instance = new ByteUtils ();
        }
    }
    
    /** frame data */
    public ByteBuffer buffer;
    /** frame data start position */
    public int        start;
    /** frame data length */
    public int        limit;
    
    public int index;
    
    /** Read short value in frame data, 0 when its two bytes do not both lie before the limit */
    public final int readShort (int offset)
    {
        return (offset + 1 < limit) ? buffer.getShort (start + offset) : 0;
    }
}
