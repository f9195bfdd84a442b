/*
 * Collects Intents for a back stack and launches them together. addParentStack walks a component's
 * declared parent chain through NavUtils and inserts each parent ahead of the ones already found,
 * so the list runs from root to child. startActivities then launches the whole list in one call,
 * with extra flags on the first Intent only.
 */
package compat.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import compat.content.ContextHelper;

public final class TaskStackBuilder implements Iterable<Intent> {
    public final Context context;
    public final ArrayList<Intent> intents = new ArrayList<>();

    public TaskStackBuilder(Context context) {
        this.context = context;
    }

    public final void addParentStack(ComponentName componentName) {
        // Every parent is inserted at this fixed index, so each higher ancestor lands before those
        // inserted earlier. Example: with list [X] and component C, whose parent B has parent A, B
        // goes to index 1 giving [X, B], then A goes to index 1 giving [X, A, B].
        int size = this.intents.size();
        try {
            ComponentName componentName2 = componentName;
            Context context = this.context;
            while (true) {
                Intent parentActivityIntent = NavUtils.getParentActivityIntent(context, componentName2);
                // A null parent ends the walk; the component passed in is never added itself.
                if (parentActivityIntent != null) {
                    this.intents.add(size, parentActivityIntent);
                    context = this.context;
                    componentName2 = parentActivityIntent.getComponent();
                } else {
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // A parent name that does not resolve becomes an IllegalArgumentException, and any
            // parents already inserted stay in the list.
            throw new IllegalArgumentException(e);
        }
    }

    public final void startActivities() {
        if (this.intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
        }
        ArrayList<Intent> arrayList = this.intents;
        Intent[] intentArr = (Intent[]) arrayList.toArray(new Intent[arrayList.size()]);
        // The flags go on a copy of the first Intent, so the stored Intent is unchanged and a
        // second call starts from the same list.
        intentArr[0] = new Intent(intentArr[0]).addFlags(268484608);
        Context context = this.context;
        Object lock = ContextHelper.lock;
        ContextHelper.Api16Impl.startActivities(context, intentArr, null);
    }

    @Override // java.lang.Iterable
    @Deprecated
    public final Iterator<Intent> iterator() {
        return this.intents.iterator();
    }
}
