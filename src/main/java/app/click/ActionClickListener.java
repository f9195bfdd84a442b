/*
 * One click handler serving three screens: mode picks the action, and host, first and second are
 * cast to that mode's types, so a caller must pass objects matching the mode or the click throws
 * ClassCastException. Mode 0 confirms the language sheet built by SettingsItemClickListener,
 * saving the chosen tag and finishing the activity ActivityHolder references. Mode 1 opens Wi-Fi
 * settings and stores a task on the NFC fragment. Any other mode resends the radar's general
 * parameters with a new threshold.
 */
package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.PostedTask;

import base.ActivityHolder;

import app.radar.ble.ParamBottomSheet;

import com.quaverel.assistant.R;
import com.quaverel.assistant.SettingsActivity;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.model.DispatchTask;

import java.lang.ref.Reference;
import java.util.Locale;

import prefs.PrefsUtils;

import app.radar.ble3.DistanceCallback;
import app.radar.ble3.RadarBleManager;
import app.radar.ble3.RadarParams;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 0 and 1 have their own cases, and every other value takes the
     * radar branch.
     */
    public final int mode;
    /**
     * first and second hold the per-mode arguments: a radio group and stored tag, a context and
     * edit text, or a bottom sheet and float array.
     */
    public final Object first;
    public final Object host;
    public final Object second;

    public ActionClickListener(Object host, Object first, Object second, int mode) {
        this.mode = mode;
        this.host = host;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.host;
                RadioGroup radioGroup = (RadioGroup) this.first;
                String storedTag = (String) this.second;
                // The dialog is dismissed before any check, so even an unchanged selection closes
                // the sheet.
                settingsActivity.dialog.dismiss();
                // Only act when the selection differs from the stored language.
                if (radioGroup.getCheckedRadioButtonId() != R.id.rbZhcn || !Locale.SIMPLIFIED_CHINESE.toLanguageTag().equals(storedTag)) {
                    if (radioGroup.getCheckedRadioButtonId() != R.id.rbEn || !Locale.ENGLISH.toLanguageTag().equals(storedTag)) {
                        // Reaching here means the selection differs from storedTag, and any id
                        // other than rbZhcn saves English, including -1 when nothing is checked.
                        // Example: storedTag "en" with rbZhcn checked saves "zh-CN".
                        String languageTag = (radioGroup.getCheckedRadioButtonId() == R.id.rbZhcn ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH).toLanguageTag();
                        boolean isEmpty = TextUtils.isEmpty(languageTag);
                        SharedPreferences.Editor edit = PrefsUtils.getPreferences(settingsActivity).edit();
                        if (isEmpty) {
                            edit.remove("_user_language_").apply();
                        } else {
                            edit.putString("_user_language_", languageTag).apply();
                        }
                        // The activity is finished only when the reference and its target both
                        // still exist.
                        Reference<Activity> reference = ActivityHolder.reference;
                        if (reference != null && reference.get() != null) {
                            ActivityHolder.reference.get().finish();
                        }
                        // The follow-up task runs 800 ms later, after the toast appears.
                        Toast.makeText(settingsActivity, R.string.language_changed, Toast.LENGTH_SHORT).show();
                        settingsActivity.handler.postDelayed(new PostedTask(3, settingsActivity), 800);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                NfcFragment nfcFragment = (NfcFragment) this.host;
                Context context = (Context) this.first;
                EditText editText = (EditText) this.second;
                // Settings opens first, and the DispatchTask is only stored in pendingRunnable,
                // not run here, so the fragment decides when it fires.
                nfcFragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                nfcFragment.pendingRunnable = new DispatchTask(3, context, editText);
                return;
            default:
                Rd03lParamSettingsActivity rd03lParamSettingsActivity = (Rd03lParamSettingsActivity) this.host;
                ParamBottomSheet sheet = (ParamBottomSheet) this.first;
                float[] values = (float[]) this.second;
                // The sheet closes before the checks, so a missing connection or a disconnect
                // still dismisses it.
                sheet.dismiss();
                // Missing params or connection ends the click silently, with no toast.
                if (!(rd03lParamSettingsActivity.params == null || rd03lParamSettingsActivity.connection == null)) {
                    if (rd03lParamSettingsActivity.connection.isDisconnected()) {
                        Toast.makeText(rd03lParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // values needs at least one element. Only the threshold at index 0
                        // changes; the other fields are resent from the current params, and the threshold also
                        // goes to the callback.
                        float threshold = values[0];
                        RadarBleManager radarBleManager = rd03lParamSettingsActivity.bleManager;
                        RadarParams radarParams = rd03lParamSettingsActivity.params;
                        // DistanceCallback receives the activity and the same new threshold that
                        // is sent.
                        radarBleManager.sendGeneralParams(radarParams.maxDistance, radarParams.offset, radarParams.unmannedDuration, threshold, radarParams.distanceFrequency, radarParams.mode, new DistanceCallback(rd03lParamSettingsActivity, threshold));
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
