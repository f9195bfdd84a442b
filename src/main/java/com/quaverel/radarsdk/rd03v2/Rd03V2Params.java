package com.quaverel.radarsdk.rd03v2;

import com.quaverel.radarsdk.rd03.Rd03Params;

/** The Rd-03 V2 parameter set: the same values as the Rd-03's. */
public class Rd03V2Params extends Rd03Params {
}
