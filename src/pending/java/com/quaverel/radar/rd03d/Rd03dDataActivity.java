// Compile-only skeleton: replaced by issue 5 (Rd-03D, Rd-03E gesture and Rd-04 screens).
package com.quaverel.radar.rd03d;

import android.os.Handler;
import android.widget.RadioGroup;

import com.quaverel.baselib.BaseActivity;

import java.text.NumberFormat;

import radar.CommandSender;
import radar.EngineeringModeWriter;
import views.TargetRowViews;

public class Rd03dDataActivity extends BaseActivity {
    public Views binding;
    public CommandSender commandSender;
    public Handler handler;
    public EngineeringModeWriter modeWriter;
    public NumberFormat numberFormat;
    public TargetRowViews[] targetRows;

    public static final class Views {
        public CoordinateView coordinateView;
        public RadioGroup modeGroup;
    }
}
