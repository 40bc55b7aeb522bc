/*
 * Stateless static helpers for foreground state, Wi-Fi state, this app's version name and opening
 * the system installer for a finished download. Each method reads a system service or the package
 * manager through the Context it is given. APK_MIME_TYPE is shared with DownLoadApk, so the
 * download request and the install intent use the same type.
 */
package com.talnodex.Guanghua.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class AppUtil {

    /**
     * Standard MIME type of Android package files.
     */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 本应用进程是否在前台运行
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so a secondary process named
            // package:suffix never counts; it must also be at foreground importance.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when the active network is mobile or any
        // other non-Wi-Fi type.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null if the package manager cannot find this app's own package, so callers
            // must handle null.
            return null;
        }
    }

    /**
     * 打开系统安装界面，安装 DownloadManager 以 downloadId 下载的 APK
     */
    public static void installApk(Activity activity, int downloadId) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForDownloadedFile gives a URI for a finished download, or null for an unknown or
        // unfinished id.
        intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), APK_MIME_TYPE);
        // Read permission lets the installer open the granted URI; NEW_TASK starts the installer
        // as its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
