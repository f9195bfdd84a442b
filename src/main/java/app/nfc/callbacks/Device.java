/*
 * Holds one device row: its MAC, name, bound flag, state and list selection. Equality and hash use
 * the MAC alone, so two devices with the same MAC are equal whatever their other fields hold.
 */
package app.nfc.callbacks;

import java.util.Objects;

public final class Device {

    public String mac = null;

    public String name = null;

    public boolean bound = false;

    public int state = 0;

    public boolean selected;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Device device = (Device) obj;
        return mac.equals(device.mac);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(mac);
    }
}
