/*
 * Starts an APK download through DownLoadApk using a fixed URL, name and description held in an
 * UpdateInfo; only those three values are passed on.
 */
package com.talnodex.Guanghua.update;

import android.content.Context;

import com.talnodex.Guanghua.update.bean.UpdateAppInfo;

public class UpdateUtil {

    public static void updateAPK(Context context) {
        UpdateAppInfo.UpdateInfo info = new UpdateAppInfo.UpdateInfo();
        info.setLastForce("0");
        info.setAppname("光华MBA");
        info.setUpgradeinfo("光华MBA");
        info.setUpdateurl("https://downloads.example/release/app.apk");
        DownLoadApk.download(context, info.getUpdateurl(), info.getUpgradeinfo(), info.getAppname());
    }
}
