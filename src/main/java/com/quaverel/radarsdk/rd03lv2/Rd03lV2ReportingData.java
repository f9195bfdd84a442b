/*
 * Holds one presence report: the target state byte and the decoded target distance.
 */
package com.quaverel.radarsdk.rd03lv2;

public class Rd03lV2ReportingData {
    public byte targetState;//目标状态
    public int targetDistance;//目标距离
}
