package com.quaverel.radarsdk.rd03;

public class Rd03ReportingData {

    //
    // 0x01 -- 目标存在
    // 0x00 -- 无目标
    //
    public byte targetState;

    public int targetDistance;
    //
    // 距离门能量值
    //
    public float[] gateEnergy;

}
