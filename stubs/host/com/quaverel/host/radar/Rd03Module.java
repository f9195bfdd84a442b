// Stand-in for the outside Rd-03 radar module (device). Keeps the module's parameters (max distance
// gate id 0x0001, target-disappearance delay id 0x0004, trigger energies ids 0x10..0x1F and maintain
// energies ids 0x20..0x2F, as the raw u32 values the module stores), answers read-parameters (0x0008)
// from them, stores what set-parameters (0x0007) sends and acks it, and reports a simulated person:
// 8 gates of 0.24 m as "ON"/"OFF" text, or 16 gates of 0.70 m as binary frames
// F4 F3 F2 F1 | len | state | distance cm | u16 energy per gate | F8 F7 F6 F5, as manufacturer
// data byte 4 says. Frames with an empty payload carry no command and get no answer (the base).
package com.quaverel.host.radar;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Rd03Module extends RadarModule {
    public static final int CMD_SET_PARAMS = 0x0007;
    public static final int CMD_READ_PARAMS = 0x0008;
    public static final int ID_MAX_GATE = 0x0001;
    public static final int ID_UNMANNED_DURATION = 0x0004;
    public static final int ID_TRIGGER_0 = 0x10;
    public static final int ID_MAINTAIN_0 = 0x20;
    /** Reports per second. */
    public static final int REPORT_HZ = 10;

    public final int gates;
    /** Gate width in cm. */
    public final int spacingCm;
    private final Map<Integer, Integer> params = new ConcurrentHashMap<>();
    /** The person in front of the module: distance in cm (-1: nobody), walking stepCm per report. */
    private volatile int targetCm = 150;
    private volatile int stepCm = 5;
    private long reports;

    /** @param gateFlag manufacturer data byte 4: 1 = 8 gates of 0.24 m, else 16 gates of 0.70 m */
    public Rd03Module(String name, String address, int rssi, int gateFlag) {
        super(name, address, rssi, 1, 2, 7, gateFlag);
        gates = gateFlag == 1 ? 8 : 16;
        spacingCm = gateFlag == 1 ? 24 : 70;
        params.put(ID_MAX_GATE, gates - 4);
        params.put(ID_UNMANNED_DURATION, 10);
        for (int g = 0; g < 16; g++) {
            // Thresholds fall with distance: trigger 40 - g dB, maintain 35 - g dB.
            params.put(ID_TRIGGER_0 + g, (int) Math.round(Math.pow(10, (40 - g) / 10.0)));
            params.put(ID_MAINTAIN_0 + g, (int) Math.round(Math.pow(10, (35 - g) / 10.0)));
        }
    }

    // ---------------------------------------------------------------- the simulated person

    /** A person stands at this distance (cm); with {@code walkCmPerReport} != 0 they walk to and fro. */
    public Rd03Module placeTarget(int cm, int walkCmPerReport) {
        targetCm = cm;
        stepCm = walkCmPerReport;
        return this;
    }

    /** Nobody in front of the module. */
    public Rd03Module removeTarget() {
        targetCm = -1;
        return this;
    }

    /** A stored parameter value (raw, as the module keeps it), or null. */
    public Integer param(int id) {
        return params.get(id);
    }

    /** A gate energy parameter in dB, as the app shows it. */
    public double paramDb(int id) {
        return 10 * Math.log10(params.get(id));
    }

    // ---------------------------------------------------------------- the module

    @Override
    protected void onConnected() {
        startReports(1000 / REPORT_HZ);
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        switch (command) {
            case CMD_READ_PARAMS: {
                int count = (payload.length - 2) / 2;
                byte[] values = new byte[4 * count];
                for (int i = 0; i < count; i++) {
                    Integer v = params.get(u16(payload, 2 + 2 * i));
                    if (v == null) {
                        sendAck(command, 1);
                        return;
                    }
                    putU32(values, 4 * i, v);
                }
                sendAck(command, 0, values);
                break;
            }
            case CMD_SET_PARAMS: {
                for (int at = 2; at + 6 <= payload.length; at += 6) {
                    int id = u16(payload, at);
                    if (!params.containsKey(id)) {
                        sendAck(command, 1);
                        return;
                    }
                    params.put(id, u32(payload, at + 2));
                }
                sendAck(command, 0);
                break;
            }
            default:
                super.onCommand(command, payload);
        }
    }

    @Override
    protected synchronized byte[] nextReport() {
        reports++;
        int cm = targetCm;
        if (cm >= 0 && stepCm != 0) {
            int next = cm + stepCm;
            int far = params.get(ID_MAX_GATE) * spacingCm;
            if (next < 30 || next > far) stepCm = -stepCm;
            targetCm = cm = cm + stepCm;
        }
        boolean present = cm >= 0 && cm / spacingCm <= params.get(ID_MAX_GATE);
        if (gates == 8) {
            String text = present ? "ON\r\nRange:" + cm + "\r\n" : "OFF\r\n";
            return text.getBytes(StandardCharsets.US_ASCII);
        }
        int len = 3 + 2 * gates;
        byte[] frame = new byte[4 + 2 + len + 4];
        frame[0] = (byte) 0xF4;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0xF2;
        frame[3] = (byte) 0xF1;
        putU16(frame, 4, len);
        frame[6] = (byte) (present ? 1 : 0);
        putU16(frame, 7, present ? cm : 0);
        for (int g = 0; g < gates; g++) {
            // Noise floor plus the echo of the person, strongest at their gate.
            double echo = present ? 60000 / Math.pow(1 + Math.abs(cm - g * spacingCm) / (double) spacingCm, 2) : 0;
            putU16(frame, 9 + 2 * g, (int) Math.min(65535, 40 + (reports % 7) + echo));
        }
        frame[frame.length - 4] = (byte) 0xF8;
        frame[frame.length - 3] = (byte) 0xF7;
        frame[frame.length - 2] = (byte) 0xF6;
        frame[frame.length - 1] = (byte) 0xF5;
        return frame;
    }
}
