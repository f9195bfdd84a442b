package com.quaverel.baselib;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import prefs.PrefsUtils;

/** The app's base screen: every screen extends it. */
public class BaseActivity extends AppCompatActivity {

    /** Every screen takes the language chosen in Settings ("_user_language_"); none stored: the phone's. */
    @Override
    protected void attachBaseContext(Context base) {
        String tag = PrefsUtils.getPreferences(base).getString("_user_language_", null);
        if (!TextUtils.isEmpty(tag)) {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(tag));
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's label was loaded before the language applied: load it in the screen's language.
        if (getApplicationInfo().labelRes != 0) {
            setTitle(getApplicationInfo().labelRes);
        }
    }

    /** True once the screen is finishing or destroyed: callbacks that arrive late must not touch it. */
    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }
}
