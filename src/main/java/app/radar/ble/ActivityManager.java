/*
 * Keeps one Activity per Activity class in a shared static map so all of them can be finished
 * together, and builds dialogs with a white rounded background. register creates the map on first
 * use and replaces any earlier instance of the same class. unregister drops an instance only while
 * it is still the tracked one, and closeAll finishes every tracked activity and then empties the
 * map.
 */
package app.radar.ble;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Activity 生命周期统筹
 *
 */
public final class ActivityManager {

    /**
     * The map's keys are held weakly by Class, while the Activity values are held strongly as long
     * as their entry remains. The field is null until the first register call.
     */
    public static WeakHashMap<Class, Activity> activities;

    public static void closeAll() {
        if (activities == null || activities.size() == 0) {
            return;
        }
        Iterator<Map.Entry<Class, Activity>> it = activities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Class, Activity> entry = it.next();
            Activity activity = entry.getValue();
            // Values are never null, because register skips null activities.
            activity.finish();
        }
        // Cleared after finishing, so later register calls start from an empty map.
        activities.clear();
    }

    public synchronized static void unregister(Activity aty) {
        if (activities == null) {
            return;
        }
        // Removes the entry of its class only while it holds this instance, so an older instance
        // going away leaves a newer one tracked.
        activities.remove(aty.getClass(), aty);
    }

    public synchronized static void register(Activity aty) {
        if (null == activities) {
            activities = new WeakHashMap<>(6);
        }
        if (aty != null) {
            activities.put(aty.getClass(), aty);
        }
    }

    public static AlertDialog showRoundedDialog(Activity aty, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aty);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setShape(GradientDrawable.RECTANGLE);
        cornerDrawable.setColor(Color.WHITE);
        // applyDimension multiplies dp by the screen density. At density 2.0 the 10dp radius
        // becomes 20px and the 26dp inset below becomes 52px.
        cornerDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, aty.getResources().getDisplayMetrics()));

        // The inset leaves a transparent 26dp margin on all four sides between the window edge and
        // the white shape.
        InsetDrawable insetDrawable = new InsetDrawable(cornerDrawable, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, aty.getResources().getDisplayMetrics()));

        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        // The dialog is already showing when it is returned, so the caller only has to dismiss it.
        dialog.show();

        return dialog;
    }

}
