/*
 * Mirrors debug and error messages to Logcat and, when file output is on, appends them to a dated
 * text file in a folder on external storage. debug and error check SHOW_LOG, log to Logcat, then
 * pass a "Tag:…\tMessage:…" line to writeToFile. writeToFile checks OUTPUT_LOG and reopens the
 * shared static writer whenever it is missing or its file has vanished, then writes one
 * timestamped line. The file name is fixed once when the class loads, so a process that runs past
 * midnight keeps writing the earlier day's file.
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

public class GioLogger {

  private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GrowingIO";
  /**
   * Computed once at class initialization, so the yyyy-MM-dd part reflects the load time, not the
   * time of each write.
   */
  private static String logFilePath = logDir + "/reactNativeLogFile" + currentDate() + ".txt";
  private static BufferedWriter writer;

  /**
   * Synchronized so two callers cannot both replace the shared writer; the previous writer is
   * closed before being replaced so its file handle is released. Failures are only logged.
   */
  private static synchronized void openLogFile() {
    try {
      Log.d("GIORN.LogUtil", "刷新Rnsdk log 刷新开始");
      File directoryFile = new File(logDir);
      if (!directoryFile.exists()) {
        directoryFile.mkdirs();
      }
      File logFile = new File(logFilePath);
      if (!logFile.exists()) {
        logFile.createNewFile();
      }
      if (writer != null) writer.close();
      // Append mode keeps earlier lines when the writer is reopened on the same day's file.
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true)));
    } catch (Exception e) {
      Log.e("GIORN.LogUtil", "刷新Rnsdk log error:" + e.toString());
    }
  }

  private static void writeToFile(String str) {
    if (!RNGrowingIO.OUTPUT_LOG) return;
    try {
      // Reopening when the file no longer exists recreates it if it was deleted while the writer
      // still pointed at the old handle.
      if ((writer == null) || !FileUtil.fileExists(logFilePath)) {
        openLogFile();
      }
      writer.write(currentTimestamp() + "   " + str + "\r\n");
      // Flushing after every line puts each message on disk even if the process ends without
      // closing the writer.
      writer.flush();
    } catch (Exception e) {
      Log.e("GIORN.LogUtil", "Rnsdk output error:" + e.toString());
    }
  }

  /**
   * Prints an error
   * @param tag       The log tag.
   * @param message   The error message.
   * @param throwable The throwable to the error.
   */
  public static void error(String tag, String message, Throwable throwable) {
    if(RNGrowingIO.SHOW_LOG) {
      // The throwable text goes only to Logcat; the file line carries just the tag and message.
      Log.e(tag, message + throwable.toString());
      writeToFile("Tag:" + tag + "\tMessage:" + message);
    }
  }

  public static void debug(String tag, Object... objects) {
    if (RNGrowingIO.SHOW_LOG) {
      // Arguments are joined with no separator and null becomes "null", e.g. debug("T", "id=", 5)
      // logs "id=5".
      String concat = "";
      for (Object object : objects) {
        concat += object;
      }
      Log.d(tag, concat);
      writeToFile("Tag:" + tag + "\tMessage:" + concat);
    }
  }

  private static String currentDate() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
  }

  private static String currentTimestamp() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
  }
}
