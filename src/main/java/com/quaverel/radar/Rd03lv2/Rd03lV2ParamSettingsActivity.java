/*
 * Shows the radar's settings screen, filled from an Rd03lV2Params passed in the intent, and wires
 * six buttons and a speed radio group to indexed actions. onCreate makes a full-size RecyclerView
 * the content view and gives the inflated binding's root to a ParamAdapter along with the
 * threshold arrays. When the shared manager is connected it requests the firmware version and
 * registers for disconnects, which are posted to the main thread as a ParamDisconnectAction.
 * Teardown removes only its own listener; the shared command instance and the manager keep
 * running.
 */
package com.quaverel.radar.Rd03lv2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.RadarBLEManager;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Cmd;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;

import databinding.ActivityRd03lv2ParamSettingsBinding;

import app.radar.ble.ActivityManager;

import java.math.RoundingMode;
import java.text.NumberFormat;

import app.radar.ble.DebouncedClickListener;

import radarui.CheckedChangeAction;
import radarui.ParamAdapter;
import radarui.ParamClickAction;
import radarui.ParamDisconnectAction;
import radarui.ReadFirmwareCallback;

public class Rd03lV2ParamSettingsActivity extends BaseActivity implements RadarBLEManager.LeDisconnectedListener {
    public ActivityRd03lv2ParamSettingsBinding binding;
    public Handler uiHandler;
    public Rd03lV2Cmd cmd;
    /**
     * May be null; onCreate and onDestroy check for null before using it.
     */
    public RadarBLEManager bleManager;

    // 当前参数信息
    public Rd03lV2Params params;

    public NumberFormat numberFormat;

    public ParamAdapter adapter;

    public final static int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RecyclerView, not the binding root, is the content view; the binding's root is
        // handed to the adapter instead.
        RecyclerView recyclerView = new RecyclerView(this, null);
        recyclerView.setLayoutParams(new ViewGroup.MarginLayoutParams (
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
        binding = ActivityRd03lv2ParamSettingsBinding.inflate(getLayoutInflater());
        setContentView(recyclerView);
        setTitle(R.string.radar_param_setting);
        // With ADJUST_NOTHING the window neither resizes nor pans when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.DOWN);
        params = (Rd03lV2Params) getIntent().getParcelableExtra("params");
        cmd = Rd03lV2Cmd.getSharedInstance();
        bleManager = cmd.manager;
        uiHandler = new Handler(Looper.getMainLooper());

        adapter = new ParamAdapter(binding.root);
        adapter.callback = new ReadFirmwareCallback(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        if (params != null) {
            ((TextView) binding.unmannedTimeValue).setText(String.valueOf(params.unmannedReportTime));
            ((RadioGroup) binding.radioSpeed).check(params.responseSpeed == 10 ? R.id.rbNormal : R.id.rbFast);
            ((TextView) binding.nearestRangeValue).setText(numberFormat.format(params.nearestRangeGate + 0.0001F));
            // The 0.0001 nudge lets truncation to two decimals show 2.1 rather than 2.09 for a
            // float stored as 2.0999999.
            binding.farthestRangeValue.setText(numberFormat.format(params.farthestRangeGate + 0.0001F));
            ((TextView) binding.statusFrequencyValue).setText(String.valueOf(params.statusReportingFrequency));
            binding.distanceFrequencyValue.setText(String.valueOf(params.distanceReportingFrequency));

            adapter.triggerThreshold = params.triggerThreshold;
            adapter.maintainThreshold = params.maintainThreshold;
        }

        // The buttons get ParamClickAction indices 0 to 5 and are wired even when the link is
        // down.
        binding.buttonOne.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 0)));
        binding.buttonTwo.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 1)));
        binding.buttonThree.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 2)));
        binding.buttonFour.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 3)));
        binding.buttonFive.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 4)));

        ((RadioGroup) binding.radioSpeed).setOnCheckedChangeListener(new CheckedChangeAction(this, 0));
        binding.buttonSix.setOnClickListener(new DebouncedClickListener(new ParamClickAction(this, 5)));

        // check state
        if (bleManager == null || bleManager.isDisconnected()) {
            return;
        }
        // Only reached when connected; without a connection there is no firmware read and no
        // disconnect listener.
        bleManager.readFirmwareVersion(new ReadFirmwareCallback(this));
        // register bluetooth connection state listener
        bleManager.addLeDisconnectedListener(this);
    }

    @Override
    public final void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        ActivityManager.unregister(this);
        // Only the reference is cleared; the shared command instance stays alive.
        cmd = null;
        super.onDestroy();
        if (bleManager == null) {
            return;
        }
        bleManager.removeLeDisconnectedListener(this);
        bleManager = null;
    }

    @Override
    public final void onLeDisconnected() {
        if (isDestroyedOrFinishing()) {
            return;
        }
        // Posting to the main looper runs the ParamDisconnectAction on the UI thread whatever
        // thread reports the disconnect.
        uiHandler.post(new ParamDisconnectAction(this, 0));
    }
}
