package app.radar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rd-03E ranging algorithm parameters (callers also name it RadarConfig), in the order the module's
 * read reply lays them out: moving range, inching range, unmanned waiting time, the four noise
 * coefficients (groupOne), clutter suppression moving/inching (rangeThree), sliding window
 * moving/inching (rangeFour), the four AB filter coefficients (groupTwo) and the distance
 * calibration. Passed to the settings screen as the "params" extra.
 */
public final class RadarParams implements Parcelable {
    public int movingRangeMin;
    public int movingRangeMax;
    public int inchingStart;
    public int inchingEnd;
    public int unmannedTime;
    public float groupOneFirst;
    public float groupOneSecond;
    public float groupOneThird;
    public float groupOneFourth;
    public int rangeThreeStart;
    public int rangeThreeEnd;
    public int rangeFourStart;
    public int rangeFourEnd;
    public float groupTwoFirst;
    public float groupTwoSecond;
    public float groupTwoThird;
    public float groupTwoFourth;
    public int calibration;

    public RadarParams() {
    }

    private RadarParams(Parcel in) {
        int[] ints = new int[10];
        in.readIntArray(ints);
        movingRangeMin = ints[0];
        movingRangeMax = ints[1];
        inchingStart = ints[2];
        inchingEnd = ints[3];
        unmannedTime = ints[4];
        rangeThreeStart = ints[5];
        rangeThreeEnd = ints[6];
        rangeFourStart = ints[7];
        rangeFourEnd = ints[8];
        calibration = ints[9];
        float[] floats = new float[8];
        in.readFloatArray(floats);
        groupOneFirst = floats[0];
        groupOneSecond = floats[1];
        groupOneThird = floats[2];
        groupOneFourth = floats[3];
        groupTwoFirst = floats[4];
        groupTwoSecond = floats[5];
        groupTwoThird = floats[6];
        groupTwoFourth = floats[7];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{movingRangeMin, movingRangeMax, inchingStart, inchingEnd, unmannedTime,
                rangeThreeStart, rangeThreeEnd, rangeFourStart, rangeFourEnd, calibration});
        dest.writeFloatArray(new float[]{groupOneFirst, groupOneSecond, groupOneThird, groupOneFourth,
                groupTwoFirst, groupTwoSecond, groupTwoThird, groupTwoFourth});
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadarParams> CREATOR = new Creator<RadarParams>() {
        @Override
        public RadarParams createFromParcel(Parcel in) {
            return new RadarParams(in);
        }

        @Override
        public RadarParams[] newArray(int size) {
            return new RadarParams[size];
        }
    };
}
