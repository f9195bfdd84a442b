package com.quaverel.radarsdk.rd01;

public class Rd01ReportingData {//上报数据
    public byte type;//工程模式0x01:目标模式状态
    public byte targetState;//目标状态
    public int motionTargetDistance;//移动目标距离
    public int motionTargetEnergy;//移动目标能量
    public int staticTargetDistance;//静止目标距离
    public int staticTargetEnergy;//静止目标能量
    public int detectionDistance;//检测距离
    public byte[] motionGateEnergy;//移动距离门能量
    public byte[] staticGateEnergy;//静止距离门能量

}
