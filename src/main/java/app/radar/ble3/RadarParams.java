/*
 * Mutable holder for the radar's settings. The settings activity reads it to fill its dialogs, and
 * the write callbacks update it after each confirmed command. It is Parcelable, so writeToParcel
 * and the Parcel constructor must use one field order: maxDistance, offset, unmannedDuration,
 * statusFrequency, distanceFrequency, mode, firmwareVersion, then the four int arrays.
 */
package app.radar.ble3;

import android.os.Parcel;
import android.os.Parcelable;

public final class RadarParams implements Parcelable {

    public float maxDistance;
    public float offset;
    public int unmannedDuration;
    public float statusFrequency;
    public float distanceFrequency;
    public int mode;
    public String firmwareVersion;
    /**
     * The four arrays start with 16 slots. GateSettingCallback addresses sensitivities and delays
     * with index minus 8. The Parcel constructor replaces each array with whatever length was
     * written.
     */
    public int[] thresholds = new int[16];
    public int[] gateNoise = new int[16];
    /**
     * 灵敏度
     */
    public int[] sensitivities = new int[16];
    public int[] delays = new int[16];

    public RadarParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts every later read.
     */
    public RadarParams(Parcel in) {
        maxDistance = in.readFloat();
        offset = in.readFloat();
        unmannedDuration = in.readInt();
        statusFrequency = in.readFloat();
        distanceFrequency = in.readFloat();
        mode = in.readInt();
        firmwareVersion = in.readString();
        thresholds = in.createIntArray();
        gateNoise = in.createIntArray();
        sensitivities = in.createIntArray();
        delays = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(maxDistance);
        dest.writeFloat(offset);
        dest.writeInt(unmannedDuration);
        dest.writeFloat(statusFrequency);
        dest.writeFloat(distanceFrequency);
        dest.writeInt(mode);
        dest.writeString(firmwareVersion);
        dest.writeIntArray(thresholds);
        dest.writeIntArray(gateNoise);
        dest.writeIntArray(sensitivities);
        dest.writeIntArray(delays);
    }

    public static final Creator<RadarParams> CREATOR = new Creator<RadarParams>() {
        @Override
        public RadarParams createFromParcel(Parcel source) {
            return new RadarParams(source);
        }

        @Override
        public RadarParams[] newArray(int size) {
            return new RadarParams[size];
        }
    };
}
