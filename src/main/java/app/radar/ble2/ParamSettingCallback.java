package app.radar.ble2;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.radar.ble.BleConnection;
import app.radar.ble3.SendFailToast;
import app.radar.ble3.ToastNotifier;
import app.radar.model.CommandResultTask;
import app.radar.settings.ToastRunnable;

import java.lang.ref.Reference;

/**
 * Result callback for the unmanned-duration write on the Rd01, Rd03 and Rd03l settings screens,
 * also used to set a side sheet's state. The constructor takes value, kind, target in that order.
 */
public final class ParamSettingCallback implements BleConnection.ResultCallback, j0.j_2 {
    public final int kind;
    public final Object target;
    public final int value;

    public ParamSettingCallback(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    // Sets the side sheet state, waiting for a pending layout if needed.
    @Override
    public final boolean a(View view) {
        ParamUpdateTask paramUpdateTask;
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        int n = this.value;
        // States 1 and 2 are rejected with an IllegalArgumentException.
        if (n == 1 || n == 2) {
            throw new IllegalArgumentException(android.support.v4.media.a_2.c("STATE_").append(n == 1 ? "DRAGGING" : "SETTLING").append(" should not be set externally.").toString());
        }
        Reference<?> reference = sideSheetBehavior.o;
        if (reference != null && reference.get() != null) {
            view = (View) sideSheetBehavior.o.get();
            paramUpdateTask = new ParamUpdateTask(n, 2, sideSheetBehavior);
            ViewParent viewParent = view.getParent();
            // If the parent still has a layout pending and the extra view check passes, the update
            // is posted to the view so it runs after that pass. Otherwise it runs at once.
            boolean bl = viewParent != null && viewParent.isLayoutRequested() && i0.z_2.g_2.b(view);
            if (bl) {
                view.post(paramUpdateTask);
            } else {
                paramUpdateTask.run();
            }
        } else {
            // With no view attached, the state is handed to s directly.
            sideSheetBehavior.s(n);
        }
        // Always reports the call as handled.
        return true;
    }

    @Override
    public final void b(int n, Object object) {
        // kind 0 targets Rd01, 1 targets Rd03, and any other value targets Rd03l. A status of 0
        // means success.
        switch (this.kind) {
            case 0: {
                Rd01ParamSettingsActivity rd01Activity = (Rd01ParamSettingsActivity) this.target;
                int n2 = this.value;
                // Results that arrive after the screen has closed are dropped.
                if (rd01Activity.isClosed()) {
                    return;
                }
                // The stored duration is updated before the UI task is posted, so the task and any
                // later reads see the new value.
                if (n == 0) {
                    rd01Activity.params.unmannedDuration = n2;
                    Handler handler = rd01Activity.handler;
                    handler.post(new CommandResultTask(n2, 4, rd01Activity));
                    return;
                }
                // Any non-zero status shows the failure toast instead and leaves params unchanged.
                rd01Activity.handler.post(new ParamReconnectTask(rd01Activity, 1));
                return;
            }
            case 1: {
                Rd03ParamSettingsActivity rd03Activity = (Rd03ParamSettingsActivity) this.target;
                int n3 = this.value;
                if (rd03Activity.isClosed()) {
                    return;
                }
                if (n == 0) {
                    rd03Activity.params.unmannedDuration = n3;
                    Handler handler = rd03Activity.handler;
                    handler.post(new ParamUpdateTask(n3, 1, rd03Activity));
                    return;
                }
                rd03Activity.handler.post(new ToastRunnable(rd03Activity, 1));
                return;
            }
        }
        Rd03lParamSettingsActivity rd03lActivity = (Rd03lParamSettingsActivity) this.target;
        int n4 = this.value;
        if (rd03lActivity.isClosed()) {
            return;
        }
        Handler handler;
        Runnable runnable;
        if (n == 0) {
            rd03lActivity.params.unmannedDuration = n4;
            handler = rd03lActivity.handler;
            runnable = new ToastNotifier(rd03lActivity, 0);
        } else {
            handler = rd03lActivity.handler;
            runnable = new SendFailToast(rd03lActivity, 0);
        }
        handler.post(runnable);
    }
}
