package com.quaverel.radarsdk.rd03v2;

public class Rd03V2ReportingData {

    //
    // 0x01 -- 目标存在
    // 0x00 -- 无目标
    //
    public byte targetState;

    public int targetDistance;
    //
    // 16个距离门运动能量值
    //
    public float[] sportInfo;
    //
    // 16个距离门微动能量值
    //
    public float[] weidongInfo;
}
