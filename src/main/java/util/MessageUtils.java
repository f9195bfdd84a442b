package util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message ids and the keyed encoding of the smart-light messages (UDP control and provisioning):
 * every byte is XORed with the key, repeated.
 */
public final class MessageUtils {
    public static final byte[] key = "nfc-light-key".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    private static final AtomicInteger ID = new AtomicInteger(1);

    private MessageUtils() {
    }

    /** The next request id, positive and increasing. */
    public static int nextId() {
        return ID.getAndIncrement() & Integer.MAX_VALUE;
    }

    /** Encodes data with the key; null stays null. */
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = key == null || key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** Decodes what {@link #encode} made with {@link #key}. */
    public static byte[] decode(byte[] data) {
        return encode(data, key);
    }
}
