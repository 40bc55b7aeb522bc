/*
 * Downloads the splash image and logo into a local directory and records their paths in the
 * default shared preferences. getSplashFile and getLogoFile return the last recorded path, or an
 * empty string if none was saved. Each save compares its target path with the recorded one and
 * skips the download when they match.
 */
package com.talnodex.Guanghua;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talnodex.Guanghua.utils.HttpUtils;

import java.io.File;
import java.io.IOException;

public class SplashRepository {

    private static final String SPLASH_ENTITY_KEY = "com.talnodex.hqpaas.splash.SPLASH_ENTITY_KEY";
    private static final String SPLASH_IMAGE_KEY = "com.talnodex.hqpaas.splash.SPLASH_IMAGE_KEY";
    private static final String SPLASH_LOGO_KEY = "com.talnodex.hqpaas.splash.SPLASH_LOGO_KEY";

    private Context mContext;
    /**
     * App 偏好设置
     */
    private SharedPreferences mAppPreference;

    public SplashRepository(final Context context) {
        mContext = context;
        mAppPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String saveSplashFile(String remote) {
        return saveFile(SPLASH_IMAGE_KEY, remote);
    }

    public String saveLogoFile(String remote) {
        return saveFile(SPLASH_LOGO_KEY, remote);
    }

    /**
     * The target is the image directory plus the remote's last path segment; a remote ending in
     * /img/a.png gives a.png. The path is recorded only after HttpUtils.saveFile returns without
     * an IOException. The computed path is returned whether or not a download happened.
     */
    private String saveFile(String key, String remote) {
        String path = initImageDir(mContext);
        String name = remote.substring(remote.lastIndexOf("/") + 1);
        String filePath = path + name;
        // Whole paths are compared, so a new image whose file name equals the recorded one is not
        // downloaded again.
        if (!TextUtils.isEmpty(remote) && !getSharedPreferences().getString(key, "").equals(filePath)) {
            try {
                HttpUtils.saveFile(remote, filePath);
                if (!TextUtils.isEmpty(key)) {
                    //修改缓存
                    getSharedPreferences().edit().putString(key, filePath).apply();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return filePath;
    }


    private SharedPreferences getSharedPreferences() {
        return mAppPreference;
    }


    public static final String SAVEPATH = "/Android/system/";

    /**
     * Uses a folder under external storage named after the package when storage is mounted, and
     * otherwise one under the app's files directory. Creates the folder if missing and returns it
     * with a trailing slash. If anything throws, it returns an empty string, and the file name
     * alone becomes the path.
     */
    private static String initImageDir(Context context) {
        String path;
        try {
            File file;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory() + SAVEPATH + context.getPackageName());
            } else {
                file = new File(context.getFilesDir() + SAVEPATH);
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.toString() + "/";
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    public String getSplashFile() {
        return getSharedPreferences().getString(SPLASH_IMAGE_KEY, "");
    }

    public String getLogoFile() {
        return getSharedPreferences().getString(SPLASH_LOGO_KEY, "");
    }
}
