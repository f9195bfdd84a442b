/*
 * Holds one radar configuration: gate distances, unmanned time, report frequencies, response speed
 * and four 16-entry per-gate threshold arrays. Rd03lV2CmdUtils fills it from device replies and
 * converts gate distances through GATE_RESOLUTION, 0.7 per gate. The class is Parcelable, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, because a
 * Parcel stores values in sequence without field names.
 */
package com.quaverel.radarsdk.rd03lv2;

import android.os.Parcel;
import android.os.Parcelable;

public class Rd03lV2Params implements Parcelable {

    /**
     * 波门分辨率
     */
    public static final float GATE_RESOLUTION = 0.70f;

    public float farthestRangeGate;//最远波门
    public float nearestRangeGate;//最近波门
    public int unmannedReportTime;//无人时间
    public float statusReportingFrequency;//状态上报频率
    public float distanceReportingFrequency;//距离上报频率
    public int responseSpeed;//响应速度
    /**
     * These arrays are sized 16 to match the gate count in Rd03lV2CmdUtils, whose parser writes
     * indices 0..15 directly.
     */
    public int[] triggerThreshold = new int[16];//触发阈值
    public int[] maintainThreshold = new int[16];//维持阈值
    public int[] triggerThresholdSNR = new int[16];//SNR触发阈值
    public int[] maintainThresholdSNR = new int[16];//SNR维持阈值


    public Rd03lV2Params() {}

    /**
     * Replaces the preallocated arrays with new ones of whatever length was written to the Parcel.
     */
    public Rd03lV2Params(Parcel in) {
        farthestRangeGate = in.readFloat();
        nearestRangeGate = in.readFloat();
        unmannedReportTime = in.readInt();
        statusReportingFrequency = in.readFloat();
        distanceReportingFrequency = in.readFloat();
        responseSpeed = in.readInt();
        triggerThreshold = in.createIntArray();
        maintainThreshold = in.createIntArray();
        triggerThresholdSNR = in.createIntArray();
        maintainThresholdSNR = in.createIntArray();
    }

    public static final Creator<Rd03lV2Params> CREATOR = new Creator<Rd03lV2Params>() {
        @Override
        public Rd03lV2Params createFromParcel(Parcel in) {
            return new Rd03lV2Params(in);
        }

        @Override
        public Rd03lV2Params[] newArray(int size) {
            return new Rd03lV2Params[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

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
