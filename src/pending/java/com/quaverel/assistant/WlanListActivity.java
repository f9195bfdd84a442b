// Compile-only skeleton: replaced by issue 8 (Settings side).
package com.quaverel.assistant;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

public class WlanListActivity extends AppCompatActivity {
    public AppCompatDialog dialog;
}
