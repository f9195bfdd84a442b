// Stand-in for the outside Rd-03L V2 radar module (device, 16 gates of 0.7 m), the module the SDK's
// Rd03lV2Cmd and the Rd-03L V2 screens talk to: the Rd-03L module's parameter state, reads and writes
// and its report frames F4 F3 F2 F1 | len | state | distance cm | F8 F7 F6 F5 from a simulated person
// walking, with all 16 gates in range. Every V2 command the SDK sends starts with the edit-mode frame,
// whose payload is blanked in the app: it carries no command, so this module answers none, and the
// V2 words behind it (0x70..0x77) are never reached.
package com.quaverel.host.radar;

public class Rd03lV2Module extends Rd03lModule {

    public Rd03lV2Module(String name, String address) {
        super(name, address);
        maxGate = 16;
    }
}
