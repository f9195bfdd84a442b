// Stand-in for the firmware-upgrade (OTA) side of a radar module: what it does with the frames the
// app writes on FED7 and what it answers on FED8. Request upgrade (0x22: length, CRC-16) answered
// 0x23 with the resume offset and the window size; data frames (0x2F) collected per window and each
// window acked 0x24 with its last good index and the running byte count; finish (0x25) answered 0x26
// only when the CRC of the bytes received matches the request. RadarModule.onOtaWrite delegates here.
package com.quaverel.host.radar;

import java.io.ByteArrayOutputStream;

/** The OTA receiver of one module; runs on the module's radio thread. */
public final class OtaModule {
    private final RadarModule module;
    /** Last frame index of a window the module asks for (window = this + 1 frames, at most 16). */
    public volatile int windowLastIndex = 15;
    /** Firmware bytes held after the last verified upgrade (null before any). */
    public volatile byte[] firmware;
    /** Bytes 5-7 of the last upgrade request, in the order the app wrote them. */
    public volatile byte[] requestHeader;

    private ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expectedLength = -1;
    private int expectedCrc = -1;
    private final byte[][] window = new byte[16][];
    private int windowsSeen;
    private volatile int dropWindowNumber;
    private volatile boolean corruptNextWindow;

    OtaModule(RadarModule module) {
        this.module = module;
    }

    /** The n-th window of the next transfers (from 1) is lost once: acked complete with the old count. */
    public OtaModule dropWindow(int n) {
        dropWindowNumber = n;
        return this;
    }

    /** The next window is stored with a wrong byte (a flash fault): the finish CRC check then fails. */
    public OtaModule corruptNextWindow() {
        corruptNextWindow = true;
        return this;
    }

    /** A FED7 write other than the version query. */
    void onWrite(byte[] f) {
        if (f.length < 4 || f[0] != 0) return;
        switch (f[1] & 0xFF) {
            case 0x22:
                if (f.length < 16) return;
                int length = RadarModule.u32(f, 9);
                int crc = RadarModule.u16(f, 13);
                // The same file again resumes after what is held; another one starts over.
                if (length != expectedLength || crc != expectedCrc || received.size() > length) {
                    received = new ByteArrayOutputStream();
                    expectedLength = length;
                    expectedCrc = crc;
                }
                requestHeader = new byte[]{f[5], f[6], f[7]};
                windowsSeen = 0;
                java.util.Arrays.fill(window, null);
                byte[] reply = {0, 0x23, 0, 6, 1, 0, 0, 0, 0, (byte) windowLastIndex};
                RadarModule.putU32(reply, 5, received.size());
                module.notifyOta(reply);
                break;
            case 0x2F:
                int last = (f[2] & 0xF0) >>> 4;
                int index = f[2] & 0x0F;
                int n = f[3] & 0xFF;
                if (expectedLength < 0 || f.length < 4 + n) return;
                window[index] = java.util.Arrays.copyOfRange(f, 4, 4 + n);
                if (index == last) ackWindow(last);
                break;
            case 0x25:
                byte[] held = received.toByteArray();
                boolean good = held.length == expectedLength && crc16(held) == expectedCrc;
                expectedLength = expectedCrc = -1;
                received = new ByteArrayOutputStream();
                if (good) {
                    firmware = held;
                    module.notifyOta(new byte[]{0, 0x26, 0, 1, 1});
                }
                break;
            default:
                break;
        }
    }

    /** After the window's last frame: store it if whole, and ack with the last good index and the count. */
    private void ackWindow(int last) {
        int good = 0;
        while (good <= last && window[good] != null) good++;
        int index = (last << 4) | ((good - 1) & 0x0F);
        if (good > last) {
            if (++windowsSeen == dropWindowNumber) {
                dropWindowNumber = 0;
            } else {
                for (int i = 0; i <= last; i++) {
                    byte[] data = window[i];
                    if (corruptNextWindow) {
                        corruptNextWindow = false;
                        data = data.clone();
                        data[0] ^= 0x5A;
                    }
                    received.write(data, 0, data.length);
                }
            }
            java.util.Arrays.fill(window, null);
        }
        byte[] ack = {0, 0x24, 0, 5, (byte) index, 0, 0, 0, 0};
        RadarModule.putU32(ack, 5, received.size());
        module.notifyOta(ack);
    }

    /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF), bit by bit. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
