// Stand-in part of the outside radar module (device): the module's reader of the command byte stream
// the app writes to characteristic FFE1. It cuts the stream into frames
// FD FC FB FA | length (2 bytes, little-endian) | payload | 04 03 02 01 and hands each payload on,
// whatever way the writes split or join the frames.
package com.quaverel.host.radar;

import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;

/**
 * Reassembles command frames from the bytes written to FFE1. Bytes before a header are skipped; a
 * frame whose 4 bytes after the payload are not the tail is dropped and the search for the next
 * header starts one byte further on. Not thread safe: the module feeds it from its radio thread only.
 */
public final class FrameParser {
    public static final byte[] HEADER = {(byte) 0xFD, (byte) 0xFC, (byte) 0xFB, (byte) 0xFA};
    public static final byte[] TAIL = {0x04, 0x03, 0x02, 0x01};
    /** Longer lengths are taken as a false header (the module's receive buffer is this small). */
    public static final int MAX_PAYLOAD = 1024;

    private final Consumer<byte[]> sink;
    private byte[] buffer = new byte[0];

    /** {@code sink} receives each complete frame's payload (possibly empty). */
    public FrameParser(Consumer<byte[]> sink) {
        this.sink = sink;
    }

    /** Adds bytes as they arrive on FFE1 and hands on every frame they complete. */
    public void feed(byte[] data) {
        if (data == null || data.length == 0) return;
        byte[] joined = new byte[buffer.length + data.length];
        System.arraycopy(buffer, 0, joined, 0, buffer.length);
        System.arraycopy(data, 0, joined, buffer.length, data.length);
        buffer = joined;
        int pos = 0;
        while (true) {
            int start = indexOfHeader(buffer, pos);
            if (start < 0) {
                // Keep a possible header start split across writes (up to 3 trailing bytes).
                pos = Math.max(pos, buffer.length - (HEADER.length - 1));
                break;
            }
            pos = start;
            if (buffer.length - start < HEADER.length + 2) break;
            int length = (buffer[start + 4] & 0xFF) | (buffer[start + 5] & 0xFF) << 8;
            if (length > MAX_PAYLOAD) {
                pos = start + 1;
                continue;
            }
            int total = HEADER.length + 2 + length + TAIL.length;
            if (buffer.length - start < total) break;
            int tailAt = start + HEADER.length + 2 + length;
            if (!matches(buffer, tailAt, TAIL)) {
                pos = start + 1;
                continue;
            }
            byte[] payload = new byte[length];
            System.arraycopy(buffer, start + HEADER.length + 2, payload, 0, length);
            pos = start + total;
            sink.accept(payload);
        }
        byte[] rest = new byte[buffer.length - pos];
        System.arraycopy(buffer, pos, rest, 0, rest.length);
        buffer = rest;
    }

    /** Drops any partial frame (a new link starts with an empty stream). */
    public void clear() {
        buffer = new byte[0];
    }

    /** {@code FD FC FB FA | len LE16 | payload | 04 03 02 01}. */
    public static byte[] frame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 10);
        out.write(HEADER, 0, HEADER.length);
        out.write(payload.length & 0xFF);
        out.write((payload.length >>> 8) & 0xFF);
        out.write(payload, 0, payload.length);
        out.write(TAIL, 0, TAIL.length);
        return out.toByteArray();
    }

    private static int indexOfHeader(byte[] data, int from) {
        for (int i = from; i + HEADER.length <= data.length; i++) {
            if (matches(data, i, HEADER)) return i;
        }
        return -1;
    }

    private static boolean matches(byte[] data, int at, byte[] pattern) {
        if (at < 0 || at + pattern.length > data.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (data[at + i] != pattern[i]) return false;
        }
        return true;
    }
}
