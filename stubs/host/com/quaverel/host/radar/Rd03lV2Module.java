// Stand-in for the outside Rd-03L V2 radar module (device, 16 gates of 0.7 m), the module the SDK's
// Rd03lV2Cmd and the Rd-03L V2 screens talk to: the Rd-03L module's parameter state, reads and writes
// and its report frames F4 F3 F2 F1 | len | state | distance cm | F8 F7 F6 F5 from a simulated person
// walking, with all 16 gates in range. In edit mode it answers the general read 0x71 and write 0x70,
// the 16 gate thresholds 0x73/0x72 (ids 0..15) and the 16 SNR values with the V2 words 0x77/0x76;
// enable/disable edit, reboot and factory reset as every module does.
package com.quaverel.host.radar;

public class Rd03lV2Module extends Rd03lModule {
    /** The V2 words of the SNR write and read (0x74/0x75 on the Rd-03L). */
    public static final int CMD_SET_SNR = 0x76, CMD_READ_SNR = 0x77;

    public Rd03lV2Module(String name, String address) {
        super(name, address);
        maxGate = 16;
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command == CMD_READ_SNR) {
            int count = (payload.length - 2) / 2;
            byte[] data = new byte[4 * count];
            for (int i = 0; i < count; i++) {
                putU32(data, 4 * i, snr[u16(payload, 2 + 2 * i) & 15]);
            }
            sendAck(command, configMode ? 0 : 1, configMode ? data : new byte[0]);
        } else if (command == CMD_SET_SNR) {
            if (configMode) {
                for (int at = 2; at + 6 <= payload.length; at += 6) {
                    snr[u16(payload, at) & 15] = u32(payload, at + 2);
                }
            }
            sendAck(command, configMode ? 0 : 1);
        } else {
            super.onCommand(command, payload);
        }
    }
}
