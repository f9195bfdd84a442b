package app.radar;

public final class RangingPacket {

    public byte flag;
    public int value;

    /** A report frame AA AA state dL dH 55 55: the target state and the distance; null when shorter. */
    public static RangingPacket parse(byte[] buffer) {
        RangingPacket rangingPacket = null;
        if (buffer.length >= 7) {
            rangingPacket = new RangingPacket();
            rangingPacket.flag = buffer[2];
            rangingPacket.value = ((buffer[3] & 0xFF)) | ((buffer[4] & 0xFF) << 8);
        }
        return rangingPacket;
    }
}
