/*
 * Row views of the device scan list (name, address, info and signal strength texts), found by id
 * once so a list holder can reuse them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of the scan-list row (layout radar_device_item). */
public final class RadarDeviceItemBinding {
    public final View root;
    public final TextView nameText;
    public final TextView addressText;
    public final TextView infoText;
    public final TextView rssiText;

    private RadarDeviceItemBinding(View root) {
        this.root = root;
        this.nameText = root.findViewById(R.id.nameText);
        this.addressText = root.findViewById(R.id.addressText);
        this.infoText = root.findViewById(R.id.infoText);
        this.rssiText = root.findViewById(R.id.rssiText);
    }

    public static RadarDeviceItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The parent is passed with attachToRoot false, so the row's layout attributes are built
        // for the list while the list itself does the attaching.
        return new RadarDeviceItemBinding(inflater.inflate(R.layout.radar_device_item, parent, false));
    }
}
