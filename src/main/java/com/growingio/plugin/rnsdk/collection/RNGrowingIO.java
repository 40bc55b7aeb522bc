/*
 * Process-wide switches kept as public static flags, plus a lazily created singleton whose disable
 * and showLog methods set DISABLE and SHOW_LOG.
 */
package com.growingio.plugin.rnsdk.collection;

import android.util.Log;

public class RNGrowingIO {

    public static boolean OUTPUT_LOG = false;
    public static boolean SHOW_LOG = false;
    public static boolean DEBUG_BUNDLE = false;
    public static boolean DISABLE = false;

    private static RNGrowingIO instance = null;


    public static RNGrowingIO getInstance() {
        if (instance == null) {
            instance = new RNGrowingIO();
        }
        return instance;
    }


    /**
     * No method here sets DISABLE back to false.
     */
    public void disable() {
        Log.e("RNGrowingIO", "disable");
        DISABLE = true;
    }

    public void showLog() {
        SHOW_LOG = true;
    }
}
