/*
 * Wraps Activity calls in small static helpers grouped by the API level they need, and adds a
 * checked permission request. requestPermissions first rejects the whole array if any entry is
 * null or empty. It then lets an activity that implements RequestPermissionsRequestCodeValidator
 * check the request, and only after that calls Activity.requestPermissions.
 */
package compat.app;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

import compat.content.ContextHelper;

public final class ActivityCompat extends ContextHelper {
    public static final int NO_FLAGS = 0;

    /**
     * The method returns nothing, so the only way it can stop a request is by throwing.
     */
    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestPermissionsRequestCode();
    }

    public static final class Api16Impl {
        public static void finishAffinity(Activity activity) {
            activity.finishAffinity();
        }

        public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle bundle) {
            activity.startActivityForResult(intent, requestCode, bundle);
        }

        /**
         * Passes every argument through in the platform's order, and can throw
         * IntentSender.SendIntentException from the platform call.
         */
        public static void startIntentSenderForResult(Activity activity, IntentSender intentSender, int requestCode, Intent intent, int flagsMask, int flagsValues, int extraFlags, Bundle bundle) throws IntentSender.SendIntentException {
            activity.startIntentSenderForResult(intentSender, requestCode, intent, flagsMask, flagsValues, extraFlags, bundle);
        }
    }

    public static final class Api23Impl {
        /**
         * obj must be a SharedElementCallback.OnSharedElementsReadyListener; any other type throws
         * ClassCastException.
         */
        public static void invokeSharedElementsReady(Object obj) {
            ((SharedElementCallback.OnSharedElementsReadyListener) obj).onSharedElementsReady();
        }

        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }

        public static boolean shouldShowRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            // TextUtils.isEmpty is true for both null and the empty string, so either one rejects
            // the whole request. The message prints the full array, e.g. one valid name plus one
            // empty entry appears as [name, ].
            if (TextUtils.isEmpty(permission)) {
                StringBuilder builder = android.support.v4.media.a_2.c("Permission request for permissions ");
                builder.append(Arrays.toString(permissions));
                builder.append(" must not contain null or empty values");
                throw new IllegalArgumentException(builder.toString());
            }
        }
        // The validator runs after the entry check and before the platform call, so an array with
        // an empty entry fails before the validator is ever reached.
        if (activity instanceof RequestPermissionsRequestCodeValidator) {
            ((RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode();
        }
        Api23Impl.requestPermissions(activity, permissions, requestCode);
    }
}
