// Compile-only skeleton: replaced by issue 8 (Settings side).
package com.quaverel.assistant;

import androidx.appcompat.app.AppCompatActivity;

public class InstructionsActivity extends AppCompatActivity {

    public void showPage(int page) {
    }
}
