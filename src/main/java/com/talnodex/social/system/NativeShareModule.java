/*
 * React Native module exposed to JavaScript as "NativeShare" that shares a title, web page or
 * image either through the system share chooser or by sending an ACTION_SEND intent straight to a
 * fixed activity in the com.talnodex.mgm package. It also reports through a promise whether that
 * package is installed. Every method needs the current activity: without one nothing is launched
 * and the installed check resolves false.
 */
package com.talnodex.social.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class NativeShareModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Registers itself for activity events so onNewIntent is routed here; onActivityResult ignores
     * every result.
     */
    public NativeShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Instrumented
    @Override
    public void onNewIntent(Intent intent) {
        // Only forwards the intent to VdsAgent; the module does not otherwise react to a new
        // intent.
        VdsAgent.onNewIntent(this,intent);
    }

    @Override
    public String getName() {
        return "NativeShare";
    }

    @ReactMethod
    public void share(ReadableMap shareConfig, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (shareConfig.hasKey("title")) {
                intent.putExtra(Intent.EXTRA_SUBJECT, shareConfig.getString("title"));
            }
            if (shareConfig.hasKey("webpage")) {
                intent.putExtra(Intent.EXTRA_TEXT, shareConfig.getString("webpage"));
                intent.setType("text/plain");
            }
            if (shareConfig.hasKey("image")) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareConfig.getString("image")));
            }
            // The callback is never invoked here, whether the chooser opens or not.
            activity.startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    @ReactMethod
    public void isTalnodexInstalled(Promise promise) {
        // Always resolves and never rejects; false also covers the case of no current activity.
        promise.resolve(isTalnodexInstalledNative());
    }

    private boolean isTalnodexInstalledNative() {
        Context context = getCurrentActivity();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            // Scans the full installed-package list, fetched with no flags, for an exact package
            // name match.
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).packageName.equals("com.talnodex.mgm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @ReactMethod
    public void shareTalnodex(ReadableMap shareConfig, Callback callback) {
        // As in share, without a current activity nothing is shown and the callback is not invoked.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.talnodex.mgm", "com.talnodex.activity.ThirdShareActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        // webpage takes precedence: when both keys are present the image is ignored, and with
        // neither the intent carries only its component and action.
        if (shareConfig.hasKey("webpage")) {
            intent.putExtra("start_mode", "start_mode_url_share");
            intent.putExtra("share_url", shareConfig.getString("webpage"));
        } else if (shareConfig.hasKey("image")) {
            intent.putExtra("start_mode", "start_mode_third_share");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareConfig.getString("image")));
        }
        // Any exception from launching, such as the target activity not existing, is caught and
        // reported as a map with an error key; a successful launch never invokes the callback.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            if (callback != null) {
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("error", "message=您未安装红圈通");
                callback.invoke(writableMap);
            }
        }
    }
}
