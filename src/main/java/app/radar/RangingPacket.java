package app.radar;

public final class RangingPacket {

    public byte flag;
    public int value;
}
