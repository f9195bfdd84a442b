// Compile-only skeleton: replaced by issue 5 (Rd-03D, Rd-03E gesture and Rd-04 screens).
package com.quaverel.radar.rd04;

import com.quaverel.baselib.BaseActivity;

public class Rd04DataActivity extends BaseActivity {
}
