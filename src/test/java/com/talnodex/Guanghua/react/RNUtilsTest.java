/*
 * Tests the "RNUtils" React module: version lookup, Wi-Fi detection, APK download and install
 * through DownloadManager, launch-image caching from a loopback HTTP server, and the analytics
 * user info. Each test calls the module through Start.call with a Reply. It then checks
 * Robolectric shadows, the server's request count, or the analytics object's cs map.
 */
package com.talnodex.Guanghua.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.growingio.android.sdk.collection.GrowingIO;
import com.talnodex.Guanghua.LoopbackHttp;
import com.talnodex.Guanghua.Reply;
import com.talnodex.Guanghua.Start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RNUtilsTest {

    private final Start app = new Start();

    @Test
    public void getVersionResolvesManifestVersionName() throws Throwable {
        Reply reply = new Reply();
        app.call("RNUtils", "getVersion", reply.promise);
        // The version is the manifest versionName of the test build.
        assertEquals("1.0.0", ((ReadableMap) reply.value).getString("version"));
    }

    @Test
    public void isWifiFollowsActiveNetworkType() throws Throwable {
        ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // Only TYPE_WIFI resolves true. A connected mobile network resolves false.
        for (int type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            Reply reply = new Reply();
            app.call("RNUtils", "isWifi", reply.promise);
            assertEquals(type == ConnectivityManager.TYPE_WIFI, reply.value);
        }
    }

    @Test
    public void updateApkDownloadsThenResolvesIdAndInstallOpensInstaller() throws Throwable {
        Reply update = new Reply();
        // updateAPK must enqueue exactly one download and leave its promise unsettled until that
        // download completes.
        app.call("RNUtils", "updateAPK", update.promise);
        DownloadManager manager = (DownloadManager) app.context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        // The download id is read back through the manager's own query, because the promise has
        // not settled yet.
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(Uri.parse("https://downloads.example/release/app.apk"), request.getUri());
        assertEquals("光华MBA", request.getTitle());
        assertEquals("光华MBA", request.getDescription());
        assertEquals("app.apk", request.getDestination().getLastPathSegment());
        // Running the queued main-thread work must still not settle the promise, because no
        // completion broadcast has been sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, update.count);

        // The request is marked successful and the completion broadcast is sent twice. The promise
        // must settle once (count 1), resolving with the id cast to int, so the repeated broadcast
        // does not settle it again.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (int i = 0; i < 2; i++) {
            app.context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("resolved", update.how);
        assertEquals((int) id, update.value);
        assertEquals(1, update.count);

        // The resolved id goes straight to installApk. That must start a VIEW intent, typed as a
        // package archive, on the URI the manager gives for that download.
        app.call("RNUtils", "installApk", update.value, new Reply().promise);
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        assertEquals(manager.getUriForDownloadedFile(id), install.getData());
    }

    @Test
    public void launchImageIsDownloadedOnceAndCached() throws Throwable {
        // The server counts requests in http.requests, which is how the test tells a cached answer
        // from a new download.
        try (LoopbackHttp http = new LoopbackHttp()) {
            byte[] image = "splash-bytes".getBytes(StandardCharsets.UTF_8);
            String url = http.serve("/img/splash.png", image);
            Reply saved = new Reply();
            app.call("RNUtils", "saveLaunchImage", JavaOnlyMap.of("splash", url), saved.promise);
            assertEquals("resolved", saved.how);
            assertNull(saved.value);
            // The stored path ends in the URL's last segment, and the file holds exactly the
            // served bytes.
            String path = launchImage();
            assertTrue(path.endsWith("/splash.png"));
            assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));

            // The same URL again makes no request; a failed download keeps the cached path; no splash, no request.
            app.call("RNUtils", "saveLaunchImage", JavaOnlyMap.of("splash", url), new Reply().promise);
            assertEquals(1, http.requests.get());
            app.call("RNUtils", "saveLaunchImage", JavaOnlyMap.of("splash", http.url("/img/missing.png")), new Reply().promise);
            assertEquals(2, http.requests.get());
            assertEquals(path, launchImage());
            Reply empty = new Reply();
            app.call("RNUtils", "saveLaunchImage", new JavaOnlyMap(), empty.promise);
            assertEquals("resolved", empty.how);
            assertEquals(2, http.requests.get());
        }
    }

    /**
     * Returns the "splash" path the module currently reports, so it can be compared before and
     * after a failed download.
     */
    private String launchImage() throws Throwable {
        Reply reply = new Reply();
        app.call("RNUtils", "getLaunchImage", reply.promise);
        return ((ReadableMap) reply.value).getString("splash");
    }

    @Test
    public void userInfoSetsAnalyticsUserAndLogoutClearsAccount() throws Throwable {
        // cs maps an integer key to a [name, value] pair recorded by the analytics object. It is
        // cleared so that only the calls below show up in it.
        Map<Integer, String[]> cs = GrowingIO.getInstance().cs;
        cs.clear();
        // The JSON fields land under fixed keys: userid as "account" at 1, realname as "user_name"
        // at 2, and mobile as "telephone" at 3.
        app.call("RNUtils", "userInfo", "{\"userid\":\"u1\",\"realname\":\"李雷\",\"mobile\":\"13800000000\"}");
        assertArrayEquals(new String[]{"account", "u1"}, cs.get(1));
        assertArrayEquals(new String[]{"user_name", "李雷"}, cs.get(2));
        assertArrayEquals(new String[]{"telephone", "13800000000"}, cs.get(3));
        // logout records "account" with a null value at key 1.
        app.call("RNUtils", "logout", "");
        assertArrayEquals(new String[]{"account", null}, cs.get(1));

        cs.clear();
        // With no mobile field, key 3 stays absent rather than holding null.
        app.call("RNUtils", "userInfo", "{\"userid\":\"u2\",\"realname\":\"韩梅梅\"}");
        assertArrayEquals(new String[]{"user_name", "韩梅梅"}, cs.get(2));
        assertFalse(cs.containsKey(3));
        cs.clear();
        // A string that is not JSON records nothing, and no exception reaches the test.
        app.call("RNUtils", "userInfo", "not json");
        assertTrue(cs.isEmpty());
    }
}
