package app.radar.util;

/** Shared helper instance that PacketReader makes sure exists. */
public final class ByteUtils {
    public static ByteUtils instance;
}
