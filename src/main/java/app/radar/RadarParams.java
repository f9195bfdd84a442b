/*
 * Holds the Rd-03E parameters as public mutable fields and carries them across Android Parcel
 * boundaries. writeToParcel packs the ten int fields into one int array and the eight float fields
 * into one float array. The private constructor reads them back by fixed index, and CREATOR is
 * what Android calls to rebuild an instance.
 */
package app.radar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rd-03E ranging algorithm parameters, in the order the module's read reply lays them out: moving
 * range, inching range, unmanned waiting time, the four noise coefficients, clutter suppression
 * moving/inching, sliding window moving/inching, the four AB filter coefficients and the distance
 * calibration. Passed to the settings screen as the "params" extra.
 */
public final class RadarParams implements Parcelable {
    public int movingRangeMin;
    public int movingRangeMax;
    public int inchingRangeMin;
    public int inchingRangeMax;
    public int unmannedTime;
    public float proximalMovingNoiseCoefficient;
    public float distalMovingNoiseCoefficient;
    public float proximalInchingNoiseCoefficient;
    public float distalInchingNoiseCoefficient;
    public int movingClutterSuppressionCoefficient;
    public int inchingClutterSuppressionCoefficient;
    public int movingSlidingWindowLength;
    public int inchingSlidingWindowLength;
    public float abFilterCoefficient1;
    public float abFilterCoefficient2;
    public float abFilterCoefficient3;
    public float abFilterCoefficient4;
    public int calibration;

    public RadarParams() {
    }

    private RadarParams(Parcel in) {
        // The array size must equal the length written by writeToParcel, because
        // Parcel.readIntArray throws if the lengths differ.
        int[] ints = new int[10];
        in.readIntArray(ints);
        movingRangeMin = ints[0];
        movingRangeMax = ints[1];
        inchingRangeMin = ints[2];
        inchingRangeMax = ints[3];
        unmannedTime = ints[4];
        // From index 5 the int array continues with clutter suppression, window lengths and
        // calibration, because the float fields between them are packed separately.
        movingClutterSuppressionCoefficient = ints[5];
        inchingClutterSuppressionCoefficient = ints[6];
        movingSlidingWindowLength = ints[7];
        inchingSlidingWindowLength = ints[8];
        calibration = ints[9];
        // Eight slots match the eight floats written, in the same order: the four noise
        // coefficients, then the four AB filter coefficients.
        float[] floats = new float[8];
        in.readFloatArray(floats);
        proximalMovingNoiseCoefficient = floats[0];
        distalMovingNoiseCoefficient = floats[1];
        proximalInchingNoiseCoefficient = floats[2];
        distalInchingNoiseCoefficient = floats[3];
        abFilterCoefficient1 = floats[4];
        abFilterCoefficient2 = floats[5];
        abFilterCoefficient3 = floats[6];
        abFilterCoefficient4 = floats[7];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These positions must stay in step with the constructor's indices, so adding a field
        // means changing both arrays' sizes and positions.
        dest.writeIntArray(new int[]{movingRangeMin, movingRangeMax, inchingRangeMin, inchingRangeMax, unmannedTime,
                movingClutterSuppressionCoefficient, inchingClutterSuppressionCoefficient, movingSlidingWindowLength, inchingSlidingWindowLength, calibration});
        dest.writeFloatArray(new float[]{proximalMovingNoiseCoefficient, distalMovingNoiseCoefficient, proximalInchingNoiseCoefficient, distalInchingNoiseCoefficient,
                abFilterCoefficient1, abFilterCoefficient2, abFilterCoefficient3, abFilterCoefficient4});
    }
    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<RadarParams> CREATOR = new Creator<RadarParams>() {
        @Override
        public RadarParams createFromParcel(Parcel in) {
            return new RadarParams(in);
        }

        @Override
        public RadarParams[] newArray(int size) {
            // Returns an array whose slots are all null until Android fills them.
            return new RadarParams[size];
        }
    };
}
