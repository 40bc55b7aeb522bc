/*
 * Reads per-view tracking options from a React Native ReadableMap and applies them to an Android
 * View through static calls on the GrowingIO SDK. The constructor visits every key in the map and
 * stores the recognized ones as strings. buildViewParams then applies whichever options were set,
 * and it can be called for any number of views after construction.
 */
package com.growingio.plugin.rnsdk.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewParamsFactory {

    private static final String TAG = "GIORN.ViewParamsFactory";

    private boolean clickable;
    private String ignore;
    private String track;
    private String id;
    private String content;
    private String trackContent;
    private String info;

    /**
     * A null map leaves every option null, so buildViewParams then applies only the clickable
     * flag.
     */
    public ViewParamsFactory(boolean clickable, ReadableMap params) {
        this.clickable = clickable;
        if(params != null) {
            ReadableMapKeySetIterator iterator = params.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                try {
                    // A value that is not a string makes getString throw. That key's field stays
                    // null and the remaining keys are still read.
                    getParams(key,params);
                } catch (Exception e) {
                    Log.e(TAG, "元素高级属性 \"" + key + "\" 类型设置错误,需要使用字符串格式");
                }
            }
        }
    }

    /**
     * Keys outside the six recognized names are skipped silently.
     */
    private void getParams(String key , ReadableMap params) {
        if ("ignore".equals(key)) {
            ignore = params.getString("ignore");
        } else if ("track".equals(key)) {
            track = params.getString("track");
        } else if ("id".equals(key)) {
            id = params.getString("id");
        } else if ("content".equals(key)) {
            content = params.getString("content");
        } else if ("trackContent".equals(key)) {
            trackContent = params.getString("trackContent");
        } else if ("info".equals(key)) {
            info = params.getString("info");
        }
    }

    public void buildViewParams(View view) {
        // A false flag does not call setClickable(false), so the view keeps its current clickable
        // state.
        if (clickable)
            view.setClickable(true);
        // Only the exact string "true" turns the flag on. Values such as "TRUE" or "1" are
        // ignored, and the isEmpty check covers null.
        if (!TextUtils.isEmpty(ignore) && ignore.equals("true"))
            GrowingIO.ignoredView(view);
        if (!TextUtils.isEmpty(track) && track.equals("true")) {
            if (view instanceof EditText) {
                GrowingIO.getInstance().trackEditText((EditText) view);
            }
            // trackContent is read only when track is "true".
            if (!TextUtils.isEmpty(trackContent)) {
                try {
                    // The text must be a JSON array. For example, "[\"a\",\"b\"]" gives the list
                    // [a, b]. Invalid JSON prints the stack trace, skips the banner, and lets the
                    // remaining options apply.
                    JSONArray trackContentArray = new JSONArray(trackContent);
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0, len = trackContentArray.length(); i < len; i++) {
                        list.add(trackContentArray.getString(i));
                    }
                    GrowingIO.trackBanner(view, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Content, info and id are applied independently, each only when it is non-empty.
        if (!TextUtils.isEmpty(content)) {
            GrowingIO.setViewContent(view, content);
        }
        if (!TextUtils.isEmpty(info)) {
            GrowingIO.setViewInfo(view, info);
        }
        if (!TextUtils.isEmpty(id)) {
            GrowingIO.setViewID(view, id);
        }
    }

    @Override
    public String toString(){
        return "clickable:" + clickable + " ignore:" + ignore + " track:" + track + " id:" +
                id + " content:" + content + " trackContent:" + trackContent + " info:" +info;
    }

}
