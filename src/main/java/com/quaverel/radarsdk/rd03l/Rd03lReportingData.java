/*
 * Holds one decoded radar report: the target state byte and the 16-bit target distance set by
 * reportingDataRevert.
 */
package com.quaverel.radarsdk.rd03l;

public class Rd03lReportingData {
    public byte targetState;
    public int targetDistance;
}
