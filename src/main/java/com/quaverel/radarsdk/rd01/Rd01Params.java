/*
 * Holds the Rd01 radar settings that paramsRevert decodes and carries them across a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.quaverel.radarsdk.rd01;

import android.os.Parcel;
import android.os.Parcelable;

public class Rd01Params implements Parcelable {
    // 1.参数信息
    public byte[] motionSensitivity = new byte[9];
    public byte[] staticSensitivity = new byte[9];
    public int staticMaxRangeGate;
    public int motionMaxRangeGate;
    public int gateCount;
    public int unmannedDuration;

    public Rd01Params(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one without the
     * other shifts every later field.
     */
    public Rd01Params(Parcel in){
        this.staticMaxRangeGate = in.readInt();
        this.motionMaxRangeGate = in.readInt();
        this.gateCount = in.readInt();
        this.unmannedDuration = in.readInt();
        // createByteArray replaces the 9-byte defaults, so the lengths are whatever was written.
        this.motionSensitivity = in.createByteArray();
        this.staticSensitivity = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.staticMaxRangeGate);
        dest.writeInt(this.motionMaxRangeGate);
        dest.writeInt(this.gateCount);
        dest.writeInt(this.unmannedDuration);
        dest.writeByteArray(this.motionSensitivity);
        dest.writeByteArray(this.staticSensitivity);

    }

    public static final Creator<Rd01Params> CREATOR = new Creator<Rd01Params>() {
        @Override
        public Rd01Params createFromParcel(Parcel source) {
            return new Rd01Params(source);
        }

        @Override
        public Rd01Params[] newArray(int size) {
            return new Rd01Params[size];
        }
    };
}
