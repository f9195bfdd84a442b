/*
 * Holds one decoded report: the raw state byte and 16-bit distance.
 */
package com.quaverel.radarsdk.rd03eranging;

public class Rd03eRangingReportingData {
    public byte state = 0;
    public int distance = 0;
}
