/*
 * Fetches URLs over URLConnection into a string, into a file, or into a file on a background
 * thread with progress and result callbacks. Every public path goes through the private getUrl,
 * which copies the response body in 1 KB chunks into the stream it is given and closes that stream
 * when it finishes or fails.
 */
package com.talnodex.Guanghua.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    public interface DownloadProgress {
        public void onProgress(long received, long total);
    }

    public interface DownloadCallback extends DownloadProgress {

        public void onSuccess(int statusCode, File savedTo);

        public void onFailure(int statusCode, Throwable e, File savedTo);
    }

    public static String get(String downloadUrl) {
        return get(downloadUrl, "UTF-8");
    }

    private static void getUrl(String downloadUrl, OutputStream os) throws IOException {
        getUrl(downloadUrl, os, null);
    }

    /**
     * Takes ownership of os: it is closed in the finally block even when connecting or reading
     * throws, so callers must not write to it afterwards.
     */
    private static void getUrl(String downloadUrl, OutputStream os, DownloadProgress progress)
            throws IOException {
        Log.d(TAG, "downloadUrl=" + downloadUrl);

        // An empty or null URL fails with NullPointerException rather than IOException, so the
        // IOException catch blocks in get and asyncDownloadFile do not intercept it.
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new NullPointerException(downloadUrl);
        }

        BufferedInputStream is = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection uc = url.openConnection();
            uc.setDoOutput(false);
            uc.connect();

            // getContentLength returns -1 when the server sends no length, and the contentLength >
            // 0 check below then suppresses every progress report.
            int contentLength = uc.getContentLength();
            int done = 0;

            is = new BufferedInputStream(uc.getInputStream());
            byte[] buf = new byte[1024];
            while (true) {
                int len = is.read(buf);
                if (len < 0) {
                    break;
                }
                os.write(buf, 0, len);

                done += len;
                // Progress stops once more bytes arrive than were announced, so received never
                // exceeds total. For 3000 bytes against a declared 2048, it reports at 1024 and
                // 2048 only.
                if (progress != null && contentLength > 0 && done <= contentLength) {
                    progress.onProgress(done, contentLength);
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
            os.close();
        }
    }

    /**
     * Overwrites any existing file at saveTo; getUrl closes the FileOutputStream it is given.
     */
    public static void saveFile(String downloadUrl, String saveTo) throws IOException {
        getUrl(downloadUrl, new FileOutputStream(saveTo, false));
    }

    /**
     * Returns at once, so every DownloadCallback method runs on the new thread: progress reports
     * first, then onSuccess, or onFailure for an IOException.
     */
    public static void asyncDownloadFile(final String url, final String saveTo, final DownloadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(saveTo);
                // Creates missing parent directories so the FileOutputStream can open the path.
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    getUrl(url, fos, callback);
                    callback.onSuccess(HttpURLConnection.HTTP_OK, file);
                } catch (IOException e) {
                    // -1 stands for a failure with no HTTP status, since getUrl never reads the
                    // response code.
                    callback.onFailure(-1, e, file);
                }
            }

        }.start();
    }

    /**
     * Returns null when the download fails with an IOException; an empty encoding decodes with the
     * platform default charset.
     */
    public static String get(String downloadUrl, String encoding) {
        String result = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            getUrl(downloadUrl, os);
            byte[] data = os.toByteArray();
            if (TextUtils.isEmpty(encoding)) {
                result = new String(data);
            } else {
                result = new String(data, encoding);
            }
        } catch (IOException e) {
            Log.d(TAG, "下载失败:" + downloadUrl, e);
        }
        return result;
    }
}
