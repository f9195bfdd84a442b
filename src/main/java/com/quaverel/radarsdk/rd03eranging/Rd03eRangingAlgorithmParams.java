/*
 * A plain mutable holder with public fields and no checks, so any value can be stored. Distances
 * and durations are ints; noise and AB filter coefficients are floats. The six groups follow the
 * same order as the six steps that FactoryResetJudge checks.
 */
package com.quaverel.radarsdk.rd03eranging;

/** 算法参数: the values read back by readParams. */
public class Rd03eRangingAlgorithmParams {
    // 标称视距与无人时长
    public int maxMovingDistance;
    public int minMovingDistance;
    public int maxInchingDistance;
    public int minInchingDistance;
    public int unmannedWaitingTime;
    // 底噪系数
    public float proximalMovingNoiseCoefficient;
    public float distalMovingNoiseCoefficient;
    public float proximalInchingNoiseCoefficient;
    public float distalInchingNoiseCoefficient;
    // 杂波抑制系数
    public int movingClutterSuppressionCoefficient;
    public int inchingClutterSuppressionCoefficient;
    // 有人窗滑窗长度
    public int movingSlidingWindowLength;
    public int inchingSlidingWindowLength;
    // AB滤波系数
    public float abFilterCoefficient1;
    public float abFilterCoefficient2;
    public float abFilterCoefficient3;
    public float abFilterCoefficient4;
    // 距离校准参数
    public int distanceCalibrationParameter;
}
