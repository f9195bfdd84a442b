/*
 * Runs the app's start-up as a resumable chain: proceed advances the step field through the
 * privacy agreement, adding the two fragments, the Bluetooth permission request on Android 12 and
 * later, and the radar list's checks. It returns early whenever it waits for the user and picks up
 * where it left off on the next call. The tab buttons switch between the two containers. The NFC
 * list's own checks run once, on the first NFC tab shown after the chain has finished. NFC select
 * mode, reported through StateListener, hides the tab bar and takes over the back button.
 */
package com.quaverel.assistant;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import app.click.ActivityCallbackDispatcher;
import app.click.MainDialogClickListener;
import app.click.PrivacyDialogClickListener;
import app.nfc.callbacks.StateListener;

import base.ActivityHolder;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.RadarFragment;

import java.lang.ref.WeakReference;

import prefs.PrefsUtils;

/**
 * The start: hosts the radar list and the NFC device list, asks for the privacy agreement and the
 * Bluetooth permissions, then lets each list walk its own prerequisites.
 */
public class MainActivity extends BaseActivity implements StateListener {

    public AppCompatDialog dialog;
    public RadarFragment radarFragment;
    public NfcFragment nfcFragment;
    public ActivityResultLauncher bluetoothPermissionLauncher;
    /** Next step of {@link #proceed()}: each step runs once. */
    public int step;
    /**
     * Set once the NFC checks have started, so later tab switches do not repeat them.
     */
    public boolean nfcChecked;
    public boolean selectMode;
    public View tabBar;
    public View radarContainer;
    public View nfcContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A WeakReference does not stop this activity from being garbage collected once it is
        // gone.
        ActivityHolder.reference = new WeakReference<>(this);
        // Registration happens in onCreate because AndroidX requires result launchers to be
        // registered before the activity is started.
        bluetoothPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityCallbackDispatcher(0, this));
        tabBar = findViewById(R.id.tabBar);
        radarContainer = findViewById(R.id.radarContainer);
        nfcContainer = findViewById(R.id.nfcContainer);
        // The fragments are only created here; step 1 of proceed adds them to the containers.
        radarFragment = new RadarFragment();
        nfcFragment = new NfcFragment();
        findViewById(R.id.tabRadar).setOnClickListener(v -> showTab(false));
        findViewById(R.id.tabNfc).setOnClickListener(v -> showTab(true));
        findViewById(R.id.btnSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        showTab(false);
        proceed();
    }

    /** Shows the radar list or the NFC device list; the NFC list walks its prerequisites when first shown. */
    public void showTab(boolean nfc) {
        radarContainer.setVisibility(nfc ? View.GONE : View.VISIBLE);
        nfcContainer.setVisibility(nfc ? View.VISIBLE : View.GONE);
        // step > 2 means the start-up chain has finished. Before that, a tap on the NFC tab only
        // switches containers, and step 2 of proceed runs the NFC check if that tab is showing by
        // then.
        if (nfc && step > 2 && !nfcChecked) {
            nfcChecked = true;
            nfcFragment.checkPermissionsAndService();
        }
    }

    /**
     * The start-up chain: privacy agreement, Bluetooth permissions, then the lists' own checks. The two
     * lists come into the window only past the agreement, so that nothing of theirs runs before it.
     */
    public void proceed() {
        if (step == 0) {
            step = 1;
            // If the agreement is already stored, control falls through to step 1 in the same
            // call. Otherwise it stops here with step at 1.
            if (!PrefsUtils.getPreferences(this).getBoolean("UserAgreedToPrivacyPolicy", false)) {
                showPrivacySheet();
                return;
            }
        }
        if (step == 1) {
            step = 2;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.radarContainer, radarFragment, "radar")
                    .add(R.id.nfcContainer, nfcFragment, "nfc")
                    .commit();
            // The runtime Bluetooth scan and connect permissions exist only from Android 12, so
            // older releases go straight on to step 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                // Asked here once: the radar list's own walk does not ask again.
                radarFragment.bluetoothPermissionRequested = true;
                bluetoothPermissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                // step is already 2, so the next call to proceed goes straight to the radar
                // checks.
                return;
            }
        }
        if (step == 2) {
            step = 3;
            radarFragment.checkRequirements();
            if (nfcContainer.getVisibility() == View.VISIBLE) {
                showTab(true);
            }
        }
    }

    public void showPrivacySheet() {
        dialog = new BottomSheetDialog(this, R.style.NfcBottomSheetBgNullTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_txt, null, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.privacy_agreement_title);
        TextView content = view.findViewById(R.id.tvContent);
        content.setText(R.string.privacy_agreement_msg);
        content.setOnClickListener(new MainDialogClickListener(this, 1));
        TextView disagree = view.findViewById(R.id.btnLeft);
        disagree.setText(R.string.privacy_disagree);
        disagree.setOnClickListener(new MainDialogClickListener(this, 2));
        TextView agree = view.findViewById(R.id.btnRight);
        agree.setText(R.string.privacy_agree);
        agree.setOnClickListener(new PrivacyDialogClickListener(this, 1));
        // The sheet is not cancelable, so back and outside taps do not dismiss it; only its
        // buttons act.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /** NFC select mode: the tabs are hidden while it is on. */
    @Override
    public void onChanged(boolean status) {
        selectMode = status;
        tabBar.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (selectMode) {
            // Pressing back while in select mode ends select mode instead of leaving the screen.
            nfcFragment.onChanged(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Before step 2 the fragments are not added yet, so the intent is only stored through
        // setIntent.
        if (step > 1) {
            nfcFragment.readNfcIntent(intent);
        }
    }
}
