// Compile-only skeleton: replaced by issue 5 (Rd-03D, Rd-03E gesture and Rd-04 screens).
package com.quaverel.radar.rd03egesture;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

import chartdata.ChartEntry;

public class Rd03eGestureDataActivity extends BaseActivity {
    public Views binding;
    public ArrayList<ChartEntry> entries;
    public Handler handler;
    public Runnable delayedRunnable;
    public SharedPreferences sharedPreferences;
    public int lightOnRange1;
    public int lightOnRange2;
    public int lightOnRange3;
    public int lightOnRange4;
    public int firstThreshold;
    public int secondThreshold;
    public int thirdThreshold;

    public static boolean isEmptyInput(Editable editable) {
        return false;
    }

    public void refreshChart() {
    }

    public static final class Views {
        public TextView valueText;
        public ImageView firstLight;
        public ImageView secondLight;
        public ImageView thirdLight;
    }
}
