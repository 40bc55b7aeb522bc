/*
 * Tests the "NativeShare" module. share opens the system chooser around a SEND intent, and
 * isTalnodexInstalled and shareTalnodex depend on one package and its share activity.
 * installTalnodex registers that package with the shadow package manager, and onHostDestroy checks
 * each method once the host is gone.
 */
package com.talnodex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.talnodex.Guanghua.Reply;
import com.talnodex.Guanghua.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {

    private final Start app = new Start();
    /**
     * This is the component that shareTalnodex must target explicitly, and the one installTalnodex
     * registers.
     */
    private final ComponentName talnodex = new ComponentName("com.talnodex.mgm", "com.talnodex.activity.ThirdShareActivity");

    private Object installed() throws Throwable {
        Reply reply = new Reply();
        app.call("NativeShare", "isTalnodexInstalled", reply.promise);
        return reply.value;
    }

    /**
     * Registers the package with one exported activity, so that both the installed check and an
     * explicit start of that component can resolve.
     */
    private void installTalnodex() {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = talnodex.getPackageName();
        activity.name = talnodex.getClassName();
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = talnodex.getPackageName();
        // The package and its activity share one ApplicationInfo, which carries the same package
        // name.
        info.applicationInfo = activity.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = talnodex.getPackageName();
        info.activities = new ActivityInfo[]{activity};
        shadowOf(app.context.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareOpensChooserWithTextOrImage() throws Throwable {
        app.call("NativeShare", "share", JavaOnlyMap.of("title", "光华", "webpage", "https://a.example/p"), new Reply().callback);
        // The started intent is a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("光华", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The webpage becomes the text and the title becomes the subject. With no image, the type
        // is text/plain.
        assertEquals("https://a.example/p", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        app.call("NativeShare", "share", JavaOnlyMap.of("webpage", "https://a.example/p", "image", "file:///sdcard/a.jpg"), new Reply().callback);
        send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file:///sdcard/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // After the host is destroyed, share starts nothing and never calls its callback.
        app.context.onHostDestroy();
        Reply reply = new Reply();
        app.call("NativeShare", "share", JavaOnlyMap.of("title", "t"), reply.callback);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertEquals(0, reply.count);
    }

    @Test
    public void talnodexInstalledFollowsPackageManager() throws Throwable {
        // The answer is false before the install, true after it, and false again once the host is
        // destroyed, even though the package is still registered.
        assertEquals(false, installed());
        installTalnodex();
        assertEquals(true, installed());
        app.context.onHostDestroy();
        assertEquals(false, installed());
    }

    @Test
    public void shareTalnodexStartsItsShareActivityOrReportsError() throws Throwable {
        // checkActivities(true) makes a start of an unregistered component throw, so the first
        // share cannot quietly succeed.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        Reply reply = new Reply();
        app.call("NativeShare", "shareTalnodex", JavaOnlyMap.of("webpage", "https://a.example/p"), reply.callback);
        // The callback receives a map whose "error" field is the not-installed message.
        assertEquals("message=您未安装红圈通", ((ReadableMap) reply.value).getString("error"));

        installTalnodex();
        // The same Reply is reused. Successful shares do not call back, so the final count of 1
        // comes only from the earlier error.
        app.call("NativeShare", "shareTalnodex", JavaOnlyMap.of("webpage", "https://a.example/p"), reply.callback);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(talnodex, started.getComponent());
        // A webpage selects start_mode_url_share with the URL in share_url. An image selects
        // start_mode_third_share with its URI in EXTRA_STREAM.
        assertEquals("start_mode_url_share", started.getStringExtra("start_mode"));
        assertEquals("https://a.example/p", started.getStringExtra("share_url"));

        app.call("NativeShare", "shareTalnodex", JavaOnlyMap.of("image", "file:///sdcard/a.jpg"), reply.callback);
        started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("start_mode_third_share", started.getStringExtra("start_mode"));
        assertEquals(Uri.parse("file:///sdcard/a.jpg"), started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, reply.count);
    }
}
