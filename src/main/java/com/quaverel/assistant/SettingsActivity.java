/*
 * Sets up the settings screen's four rows, each handled by one of two listener classes told apart
 * by an integer kind. It also creates a main-thread handler that the listeners can reach through
 * the activity.
 */
package com.quaverel.assistant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDialog;

import app.click.SettingsItemClickListener;
import app.click.SettingsMenuClickListener;

import com.quaverel.baselib.BaseActivity;

/** Settings: language, instructions, version check, privacy page. */
public class SettingsActivity extends BaseActivity {
    public AppCompatDialog dialog;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The handler is bound to the main looper, so work posted to it from background threads
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        findViewById(R.id.rowLanguage).setOnClickListener(new SettingsItemClickListener(this, 0));
        findViewById(R.id.rowInstructions).setOnClickListener(new SettingsItemClickListener(this, 1));
        findViewById(R.id.rowVersion).setOnClickListener(new SettingsMenuClickListener(this, 0));
        findViewById(R.id.rowPrivacy).setOnClickListener(new SettingsMenuClickListener(this, 1));
    }
}
