package com.growingio.plugin.rnsdk.util;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.growingio.plugin.rnsdk.rnPackge.GrowingIOModule;

/**
 * Toast 显示及字符串判断工具类
 */
public class ToastUtil {
    /**
     * 直接显示
     *
     * @param text     内容
     * @param duration 显示时间
     */
    public static void showToast(String text, int duration) {
        // The toast is skipped while no React context is set.
        ReactApplicationContext context = GrowingIOModule.getContext();
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * 字符串为空值判断
     *
     * @param text 字符串
     * @return 为 null 或长度为 0 时返回 true
     */
    public static boolean isEmpty(CharSequence text) {
        // Returns true for null or zero length; whitespace-only text counts as non-empty.
        return (text == null) || (text.length() == 0);
    }

}
