/*
 * Base Activity that owns a LifecycleRegistry, exposed through getLifecycle, and routes key events
 * through KeyEventRouter before normal Activity handling. Key and shortcut events go to the decor
 * view first. Events left unhandled fall back to the router's fallback or to the platform's
 * shortcut handling. superDispatchKeyEvent gives the router access to the plain Activity dispatch.
 */
package compat.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import app.systemui.KeyEventRouter;
import collection.SimpleMap;

public class ComponentActivity extends Activity implements LifecycleOwner, KeyEventRouter.KeyEventOwner {
    /**
     * Created in the constructor, so it is ready before onCreate runs.
     */
    public LifecycleRegistry lifecycleRegistry;

    public ComponentActivity() {
        new SimpleMap<>();
        this.lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override // app.systemui.KeyEventRouter.KeyEventOwner
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override // androidx.lifecycle.LifecycleOwner
    public LifecycleRegistry getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override // android.app.Activity
    @SuppressLint({"RestrictedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFragment.c(this);
    }

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle outState) {
        // The registry receives the CREATED state before the superclass saves instance state.
        LifecycleRegistry registry = this.lifecycleRegistry;
        Lifecycle.State state = Lifecycle.State.CREATED;
        registry.d("markState");
        registry.g(state);
        super.onSaveInstanceState(outState);
    }

    @Override // android.app.Activity
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // A true result from the router ends handling; only unhandled shortcuts reach the Activity
        // default.
        if (decorView != null && KeyEventRouter.dispatchToView(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null && KeyEventRouter.dispatchToView(decorView, event)) {
            return true;
        }
        // The activity itself is passed twice to the fallback, and decorView may be null at this
        // point.
        return KeyEventRouter.dispatchFallback(this, decorView, this, event);
    }
}
