// Stand-in for an Rd-04 radar module (device): advertises as "Rd-04..." and accepts a connection. The
// app's Rd-04 screen sends it nothing and reads nothing from it, so it answers only the commands
// every module knows (RadarModule).
package com.quaverel.host.radar;

public class Rd04Module extends RadarModule {
    public Rd04Module(String name, String address) {
        super(name, address, -66, 1, 0, 0, 0);
    }
}
