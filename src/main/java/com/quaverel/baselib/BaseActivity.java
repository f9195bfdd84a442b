package com.quaverel.baselib;

import androidx.appcompat.app.AppCompatActivity;

/** The app's base screen: every radar screen extends it. */
public class BaseActivity extends AppCompatActivity {

    /** True once the screen is finishing or destroyed: callbacks that arrive late must not touch it. */
    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }
}
