// Compile-only skeleton: replaced by issue 8 (Settings side).
package com.quaverel.assistant;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

public class SettingsActivity extends AppCompatActivity {
    public AppCompatDialog dialog;
    public Handler handler;
}
