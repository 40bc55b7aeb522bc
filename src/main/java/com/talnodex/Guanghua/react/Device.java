/*
 * Exposes a React Native module named "Device" that lets JavaScript read and set screen
 * brightness, request or check the write-system-settings permission, query foreground state and
 * read display rotation. requestSettingsPermission stores its promise in mPromiseMap under
 * REQUEST_CODE_WRITE_SETTINGS and opens the system settings screen. Because the constructor
 * registers the module as an activity event listener, onActivityResult later receives that
 * screen's result and resolves the stored promise with the current permission state. setBrightness
 * turns off automatic brightness when the permission allows it, then applies the value to the
 * current window on the UI thread. Readings come from the system setting, scaled from 0–255 down
 * to 0–1.
 */
package com.talnodex.Guanghua.react;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talnodex.Guanghua.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class Device extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Ties the startActivityForResult call in requestSettingsPermission to the matching branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 1001;
    /**
     * Pending promises keyed by request code; only REQUEST_CODE_WRITE_SETTINGS is used, and its
     * entry is set to null once handled.
     */
    private Map<Integer, Promise> mPromiseMap = new HashMap<>();

    public Device(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never be called when the settings
        // screen returns.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to reach this module through NativeModules.
        return "Device";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Resolves with the permission state after the user returns from settings, e.g.
                // false if the toggle was left off.
                mPromiseMap.get(REQUEST_CODE_WRITE_SETTINGS).resolve(Settings.System.canWrite(activity));
            }
            // Clears the pending promise once this result has been handled.
            mPromiseMap.put(REQUEST_CODE_WRITE_SETTINGS, null);
        }
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        // Forwards new intents to the analytics agent.
        VdsAgent.onNewIntent(this, intent);
    }

    @ReactMethod
    public void setBrightness(float brightness) {
        Activity activity = getCurrentActivity();
        // Writing SCREEN_BRIGHTNESS_MODE needs the write-settings permission on API 23+; without
        // it only the window brightness is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            stopAutoBrightness(activity);
        }
        // Window attributes must be changed on the UI thread, while React methods run on the
        // native modules thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBrightness(activity, brightness);
            }
        });
    }

    @ReactMethod
    public void requestSettingsPermission(Promise promise) {
        // Stored before branching so onActivityResult can find it when the settings screen
        // returns.
        mPromiseMap.put(REQUEST_CODE_WRITE_SETTINGS, promise);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getCurrentActivity();
            // With no activity, or with the permission already granted, resolves true at once
            // without opening settings.
            if (activity == null || Settings.System.canWrite(activity)) {
                promise.resolve(true);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the settings page for this app.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            }
        } else {
            // Below API 23 the permission is granted at install time, so the answer is true.
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void checkSettingsPermission(Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission belongs to the app, so no current activity is needed.
            promise.resolve(Settings.System.canWrite(getReactApplicationContext()));
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    private void getScreenBrightness(Promise promise) {
        Activity activity = getCurrentActivity();
        // Value is a fraction in 0–1, as computed by the static overload.
        float brightness = getScreenBrightness(activity);
        promise.resolve(brightness);
    }

    @ReactMethod
    private void getNotificationSettings(Promise promise) {
        // Resolves true without checking any setting.
        promise.resolve(true);
    }

    @ReactMethod
    public void isAppOnForeground(Promise promise) {
        try {
            // Rejects the promise if the foreground check throws.
            promise.resolve(AppUtil.isAppOnForeground(getReactApplicationContext()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    public static float getScreenBrightness(Activity activity) {
        float nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();

        try {
            // The system setting is an integer from 0 to 255; dividing by 255f gives a fraction,
            // e.g. 128 becomes about 0.502.
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Exception e) {
            // On failure the method returns 0.
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A window-level override from 0 to 1 that affects only this window; a negative value
        // means follow the system brightness.
        lp.screenBrightness = brightness;
        Log.d("lxy","set  lp.screenBrightness == "+lp.screenBrightness);
        // Changes to lp take effect only after they are written back to the window.
        activity.getWindow().setAttributes(lp);
    }

    public static void stopAutoBrightness(Activity activity) {
        // Switching to manual mode keeps automatic brightness from overriding the value; on API
        // 23+ this requires the write-settings permission, which setBrightness checks first.
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @ReactMethod
    public void getRotation(Callback callback) {
        try {
            Activity act = getCurrentActivity();
            if (act == null) {
                // With no current activity the reported value is "UNKNOWN".
                callback.invoke("UNKNOWN");
                return;
            }
            int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    callback.invoke("PORTRAIT");
                    break;
                case Surface.ROTATION_90:
                    callback.invoke("LANDSCAPE-RIGHT");
                    break;
                case Surface.ROTATION_180:
                    callback.invoke("PORTRAITUPSIDEDOWN");
                    break;
                // ROTATION_270, and any other value, maps to "LANDSCAPE-LEFT".
                default:
                    callback.invoke("LANDSCAPE-LEFT");
                    break;
            }
        } catch (Exception e) {
            // Any exception while reading the display is reported as "UNKNOWN".
            callback.invoke("UNKNOWN");
        }
    }
}
