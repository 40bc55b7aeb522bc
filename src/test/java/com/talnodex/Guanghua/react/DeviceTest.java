/*
 * Tests the "Device" React module through Start.call, with Robolectric shadows setting the
 * write-settings app-op, the display rotation and the running process list. Promise methods are
 * read through reply, and callback methods through a Reply's callback. Several tests call
 * onHostDestroy to check what each method does once the host has been destroyed.
 */
package com.talnodex.Guanghua.react;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.Surface;

import com.talnodex.Guanghua.Reply;
import com.talnodex.Guanghua.Start;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private final Start app = new Start();

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package: allowed maps to MODE_ALLOWED
     * and denied maps to MODE_ERRORED, which is the state the module's permission checks read.
     */
    private void mayWriteSettings(boolean allowed) {
        shadowOf(app.context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * React promise methods take the promise as their last argument, so it is appended after args.
     * For example, reply("getScreenBrightness") passes just [promise]. The method returns whatever
     * reply.value holds once call returns.
     */
    private Object reply(String method, Object... args) throws Throwable {
        Reply reply = new Reply();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = reply.promise;
        app.call("Device", method, all);
        return reply.value;
    }

    @Test
    public void brightnessIsSetManuallyOnWindowAndReadFromSystem() throws Throwable {
        // With write permission, setBrightness switches the system brightness mode to manual and
        // also sets the window brightness to the given fraction.
        app.call("Device", "setBrightness", 0.3f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0.3f, app.activity.getWindow().getAttributes().screenBrightness, 1e-6);

        // getScreenBrightness scales the 0-255 system value to 0-1, so 128 reads back as 128/255,
        // about 0.502.
        Settings.System.putInt(app.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        assertEquals(128 / 255f, (Float) reply("getScreenBrightness"), 1e-6);

        // Once permission is denied, the system mode must stay automatic, but the window
        // brightness still changes, because window attributes need no settings permission.
        mayWriteSettings(false);
        Settings.System.putInt(app.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        app.call("Device", "setBrightness", 0.6f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0.6f, app.activity.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void settingsPermissionIsCheckedAndRequestedFromSystemPage() throws Throwable {
        mayWriteSettings(true);
        assertEquals(true, reply("checkSettingsPermission"));
        // When the app-op is already allowed, the request resolves true at once and opens no page.
        assertEquals(true, reply("requestSettingsPermission"));

        mayWriteSettings(false);
        assertEquals(false, reply("checkSettingsPermission"));
        // While denied, the request opens ACTION_MANAGE_WRITE_SETTINGS for this package with
        // request code 1001, and the promise stays pending until the activity result arrives.
        Reply request = new Reply();
        app.call("Device", "requestSettingsPermission", request.promise);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals(Uri.parse("package:com.talnodex.Guanghua"), started.intent.getData());
        assertEquals(1001, started.requestCode);

        mayWriteSettings(true);
        // A result with any other request code, here 42, is ignored and leaves the promise
        // unsettled (count 0). Only code 1001 rechecks the permission and resolves.
        app.context.onActivityResult(app.activity, 42, Activity.RESULT_OK, new Intent());
        assertEquals(0, request.count);
        app.context.onActivityResult(app.activity, 1001, Activity.RESULT_OK, new Intent());
        assertEquals(true, request.value);

        mayWriteSettings(false);
        // After the host is destroyed, the check still reports the denied app-op, while the
        // request resolves true.
        app.context.onHostDestroy();
        assertEquals(false, reply("checkSettingsPermission"));
        assertEquals(true, reply("requestSettingsPermission"));
    }

    @Test
    public void rotationNamesEachDisplayRotation() throws Throwable {
        // These are parallel arrays: names[i] is the string expected for rotations[i]. Note that
        // 90 maps to LANDSCAPE-RIGHT and 270 maps to LANDSCAPE-LEFT.
        String[] names = {"PORTRAIT", "LANDSCAPE-RIGHT", "PORTRAITUPSIDEDOWN", "LANDSCAPE-LEFT"};
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        for (int i = 0; i < names.length; i++) {
            shadowOf(app.activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            Reply reply = new Reply();
            // getRotation answers through a callback, not a promise.
            app.call("Device", "getRotation", reply.callback);
            assertEquals(names[i], reply.value);
        }
        // With the host destroyed, the callback must receive "UNKNOWN".
        app.context.onHostDestroy();
        Reply reply = new Reply();
        app.call("Device", "getRotation", reply.callback);
        assertEquals("UNKNOWN", reply.value);
    }

    @Test
    public void foregroundFollowsThisProcessImportance() throws Throwable {
        // The process list holds a single entry named after this package. The importance field is
        // changed on that same object after it is registered, and each answer follows it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.context.getPackageName();
        shadowOf((ActivityManager) app.context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertEquals(true, reply("isAppOnForeground"));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertEquals(false, reply("isAppOnForeground"));
        // With default settings, getNotificationSettings is expected to resolve true.
        assertEquals(true, reply("getNotificationSettings"));
    }
}
