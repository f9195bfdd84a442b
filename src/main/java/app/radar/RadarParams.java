package app.radar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rd-03E ranging algorithm parameters (callers also name it RadarConfig): distances and unmanned
 * waiting time, the two four-float groups, the four two-value ranges and the calibration. Passed to
 * the settings screen as the "params" extra.
 */
public final class RadarParams implements Parcelable {
    public int movingRangeMin;
    public int movingRangeMax;
    public int inchingStart;
    public int inchingEnd;
    public int unmannedTime;
    public int minDistance;
    public int maxDistance;
    public int calibration;
    public int selectedOption;
    public int singleValue;
    public int rangeOneStart;
    public int rangeOneEnd;
    public int rangeTwoStart;
    public int rangeTwoEnd;
    public int rangeThreeStart;
    public int rangeThreeEnd;
    public int rangeFourStart;
    public int rangeFourEnd;
    public float groupOneFirst;
    public float groupOneSecond;
    public float groupOneThird;
    public float groupOneFourth;
    public float groupTwoFirst;
    public float groupTwoSecond;
    public float groupTwoThird;
    public float groupTwoFourth;

    public RadarParams() {
    }

    private RadarParams(Parcel in) {
        int[] ints = new int[18];
        in.readIntArray(ints);
        movingRangeMin = ints[0];
        movingRangeMax = ints[1];
        inchingStart = ints[2];
        inchingEnd = ints[3];
        unmannedTime = ints[4];
        minDistance = ints[5];
        maxDistance = ints[6];
        calibration = ints[7];
        selectedOption = ints[8];
        singleValue = ints[9];
        rangeOneStart = ints[10];
        rangeOneEnd = ints[11];
        rangeTwoStart = ints[12];
        rangeTwoEnd = ints[13];
        rangeThreeStart = ints[14];
        rangeThreeEnd = ints[15];
        rangeFourStart = ints[16];
        rangeFourEnd = ints[17];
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
                minDistance, maxDistance, calibration, selectedOption, singleValue, rangeOneStart, rangeOneEnd,
                rangeTwoStart, rangeTwoEnd, rangeThreeStart, rangeThreeEnd, rangeFourStart, rangeFourEnd});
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
