/*
 * Broadcast receiver bound to one JS promise; the first download-complete broadcast it gets
 * settles that promise, and it then stops listening.
 */
package com.talnodex.Guanghua.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Promise;

/**
 * 下载完成时以下载 id 结束 promise（JS 再以它调用 installApk），之后注销自身
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    private final Promise mPromise;

    public ApkInstallReceiver(Promise promise) {
        mPromise = promise;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and the receiver stays registered.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Unregistering before resolving means a later completion broadcast cannot settle the
            // same promise a second time.
            context.unregisterReceiver(this);
            // The long id is narrowed to int for JS; it is -1 when the extra is missing.
            mPromise.resolve((int) intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    }
}
