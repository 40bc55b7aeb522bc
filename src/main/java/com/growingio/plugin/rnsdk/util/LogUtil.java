/*
 * Writes SDK messages to Android logcat when RNGrowingIO.SHOW_LOG is set, and, when
 * RNGrowingIO.OUTPUT_LOG is also set, appends each message with a timestamp to a text file under
 * the external storage directory. The file writer is static state shared by all callers.
 * outputLogInformation creates it lazily through updateOutputStream and reopens it whenever the
 * file has gone missing.
 */
package com.growingio.plugin.rnsdk.util;

import android.os.Environment;
import android.util.Log;

import com.growingio.plugin.rnsdk.collection.RNGrowingIO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtil {

    private static final String TAG = "GIORN.LogUtil";
    private static BufferedWriter reactNativeLogWriter;
    private static String dirPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/GrowingIO";
    /**
     * Computed once at class load, so the date in the file name stays fixed for the life of the
     * process, even after midnight.
     */
    private static String reactNativeLogFilePath =  dirPath + "/reactNativeLogFile" + getDayDate() + ".txt";

    /**
     * Joins the objects with no separator. A null element contributes "null", and no arguments
     * give an empty message.
     */
    public static void d(String tag, Object... objects) {
        if (RNGrowingIO.SHOW_LOG) {
            String message = "";
            for (Object object : objects) {
                message += object;
            }
           Log.d(tag , message);
            outputLogInformation("Tag:" + tag + "\tMessage:" + message);
        }
    }

    /**
     * Logcat receives the throwable's text, but the file line carries only messageFront.
     */
    public static void e(String tag, String messageFront, Throwable e) {
        if (RNGrowingIO.SHOW_LOG) {
            Log.e(tag, messageFront + e.toString());
            outputLogInformation("Tag:" + tag + "\tMessage:" + messageFront);
        }
    }

    /**
     * Called again whenever the log file vanishes. The previous writer is closed before it is
     * replaced.
     */
    private synchronized static void updateOutputStream() {
        // If any step throws, the exception is logged and swallowed, so the writer can stay null
        // or closed. The following write in outputLogInformation then fails into its own catch.
        try {
            Log.d(TAG,"刷新Rnsdk log 刷新开始");
            File destDir = new File(dirPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File file = new File(reactNativeLogFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            if (reactNativeLogWriter != null) reactNativeLogWriter.close();
            // Append mode keeps lines already written to the same day's file.
            reactNativeLogWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reactNativeLogFilePath,true)));
        } catch (Exception e){
            Log.e(TAG,"刷新Rnsdk log error:" + e.toString());
        }
    }


    private static String getDayDate(){
        // A new formatter is built per call, so no formatter instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
    }

    private static String getDate(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
    }

    private static void outputLogInformation(String info){
        if (RNGrowingIO.OUTPUT_LOG) {
            try {
                // Checked on every call, so deleting the file from outside makes the next message
                // recreate it.
                if ( (reactNativeLogWriter == null || !FileUtil.fileExists(reactNativeLogFilePath))) {
                    updateOutputStream();
                }
                // Each entry ends with CRLF, for example "2000-01-01 12:00:00
                // Tag:x\tMessage:y\r\n".
                String logInfo =  getDate() + "   " + info + "\r\n";
                reactNativeLogWriter.write(logInfo);
                reactNativeLogWriter.flush();
            } catch (Exception e) {
                Log.e(TAG, "Rnsdk output error:" + e.toString());
            }
        }
    }
}
