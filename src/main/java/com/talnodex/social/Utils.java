/*
 * Helpers that load bytes from a URL, a file path or a stream, decode them into a Bitmap, shrink a
 * Bitmap to roughly a pixel budget and re-encode it as JPEG; failures yield null rather than
 * exceptions.
 */
package com.talnodex.social;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {

  public static final boolean DEBUG = true;

  public static void info(String tag, String info) {
    if (DEBUG)
      Log.i(tag, info);
  }

  public static Bitmap bitmap(String file) {
    byte[] data = toByteArray(file);
    if (data != null) {
      return BitmapFactory.decodeByteArray(data, 0, data.length);
    } else {
      return null;
    }
  }

  public static Bitmap thumb(Bitmap bmp, int thumbLength) {
    if (bmp != null) {
      // thumbLength acts as a target pixel count: for a 1000x800 bitmap and 50000, sqrt(800000 /
      // 50000) = 4, so both sides are divided by 4, giving 250x200 = 50000 pixels. A ratio of 1 or
      // less keeps the original.
      int ratio =
          (int) Math.ceil(Math.sqrt(bmp.getWidth() * bmp.getHeight() * 1.0f / thumbLength));
      if (ratio > 1) {
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / ratio, bmp.getHeight() / ratio, true);
      }
    }
    return bmp;
  }

  public static byte[] toByteArray(Bitmap bmp, boolean recycle) {
    byte[] bs = null;
    if (bmp != null) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Fixed JPEG quality 85; with recycle true the bitmap must not be used after this call.
      bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
      bs = os.toByteArray();
      if (recycle)
        bmp.recycle();
    }
    return bs;
  }

  public static byte[] toByteArray(String uri) {
    byte[] bs = null;
    try {
      // Strings with a URI scheme are opened as URLs, anything else as a local file path; any
      // exception gives null.
      bs = Uri.parse(uri).getScheme() != null ? toByteArray(new URL(uri).openStream())
          : toByteArray(new FileInputStream(uri));
    } catch (Exception e) {
      bs = null;
    }
    return bs;
  }

  public static byte[] toByteArray(InputStream is) {
    byte[] ret = null;
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      int b;
      // Reads one byte per call; the stream is closed in finally whether or not reading succeeds.
      while ((b = is.read()) != -1) {
        os.write(b);
      }
      ret = os.toByteArray();
      os.close();
    } catch (Exception e) {
      ret = null;
    } finally {
      try {
        is.close();
      } catch (IOException e) {

      }
    }
    return ret;
  }
}
