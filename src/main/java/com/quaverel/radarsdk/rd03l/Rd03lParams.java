/*
 * Holds the radar's decoded configuration and lets it travel between Android components as a
 * Parcelable. allParamsRevert fills it with distances already multiplied by the gate resolution
 * and frequencies already divided by ten. Fields are written to a Parcel and read back by the
 * Parcel constructor in the same order, so adding or moving a field means changing both methods
 * together.
 */
package com.quaverel.radarsdk.rd03l;

import android.os.Parcel;
import android.os.Parcelable;

public class Rd03lParams implements Parcelable {
    public float farthestRangeGate;
    public float nearestRangeGate;
    public int unmannedReportTime;
    public float statusReportingFrequency;
    public float distanceReportingFrequency;
    public int responseSpeed;

    /**
     * Distance per range gate, used to convert between gate numbers and the distance fields above.
     */
    public static final float GATE_RESOLUTION = 0.7f;

    /**
     * Each of the four arrays has sixteen slots, while the command code reads and writes only
     * indexes 0..7.
     */
    public int[] triggerThreshold = new int[16];

    public int[] maintainThreshold = new int[16];

    public int[] triggerThresholdSNR = new int[16];

    public int[] maintainThresholdSNR = new int[16];

    @Override
    public int describeContents() {
        return 0;
    }

    public Rd03lParams() {
    }

    public Rd03lParams(Parcel in) {
        farthestRangeGate = in.readFloat();
        nearestRangeGate = in.readFloat();
        unmannedReportTime = in.readInt();
        statusReportingFrequency = in.readFloat();
        distanceReportingFrequency = in.readFloat();
        responseSpeed = in.readInt();

        // Replaces the default arrays with arrays of whatever length was written.
        triggerThreshold = in.createIntArray();
        maintainThreshold = in.createIntArray();

        triggerThresholdSNR = in.createIntArray();
        maintainThresholdSNR = in.createIntArray();
    }

    public static final Creator<Rd03lParams> CREATOR = new Creator<Rd03lParams>() {
        @Override
        public Rd03lParams createFromParcel(Parcel in) {
            return new Rd03lParams(in);
        }

        @Override
        public Rd03lParams[] newArray(int size) {
            return new Rd03lParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(farthestRangeGate);
        dest.writeFloat(nearestRangeGate);
        dest.writeInt(unmannedReportTime);
        dest.writeFloat(statusReportingFrequency);
        dest.writeFloat(distanceReportingFrequency);
        dest.writeInt(responseSpeed);

        dest.writeIntArray(triggerThreshold);
        dest.writeIntArray(maintainThreshold);

        dest.writeIntArray(triggerThresholdSNR);
        dest.writeIntArray(maintainThresholdSNR);
    }
}
