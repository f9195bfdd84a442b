package com.quaverel.radarsdk.rd03v2;

import android.os.Parcel;
import android.os.Parcelable;

public class Rd03V2Params implements Parcelable {

    //最大距离门
    public int maxRangeGate;
    //没有目标时延时
    public int targetDisappearanceDelay;
    //16个距离门触发值
    public float triggerEnergyOfRangeGate[] = new float[16];
    //16个距离门保持值
    public float maintainEnergyOfRangeGate[] = new float[16];

    public Rd03V2Params() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(maxRangeGate);
        out.writeInt(targetDisappearanceDelay);
        out.writeFloatArray(triggerEnergyOfRangeGate);
        out.writeFloatArray(maintainEnergyOfRangeGate);
    }

    public static final Creator<Rd03V2Params> CREATOR
            = new Creator<Rd03V2Params>() {
        @Override
        public Rd03V2Params createFromParcel(Parcel in) {
            return new Rd03V2Params(in);
        }

        @Override
        public Rd03V2Params[] newArray(int size) {
            return new Rd03V2Params[size];
        }
    };

    public Rd03V2Params(Parcel in) {
        maxRangeGate = in.readInt();
        targetDisappearanceDelay = in.readInt();
        triggerEnergyOfRangeGate = in.createFloatArray();
        maintainEnergyOfRangeGate = in.createFloatArray();
    }

}
