/*
 * Queues an APK download with the system DownloadManager. The id from enqueue is dropped here, so
 * callers learn that the download has finished only from the DOWNLOAD_COMPLETE broadcast, which is
 * how ApkInstallReceiver learns it.
 */
package com.talnodex.Guanghua.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.talnodex.Guanghua.utils.AppUtil;

public class DownLoadApk {

    /**
     * 交给系统 DownloadManager 下载 APK 到公共下载目录，文件名取 URL 的最后一段
     */
    public static void download(Context context, String url, String description, String title) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        // Uses the same MIME type that AppUtil.installApk gives the install intent.
        request.setMimeType(AppUtil.APK_MIME_TYPE);
        // The notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // For a URL whose path ends in /files/app.apk, the file is saved as app.apk in the public
        // Download directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
