/*
 * Collects string options from a React Native growingParams map and applies them to a native View
 * through static calls on the analytics SDK. The constructor stores the clickable flag and passes
 * each map key to applyProperty, which keeps only recognised keys. applyTo then applies them in a
 * fixed order: clickability, the ignore flag, the track flag with EditText and banner tracking,
 * content, info and id.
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

public class ViewParamsApplier {

  private boolean clickable;
  private String ignoreFlag;
  private String trackFlag;
  private String viewId;
  private String contentText;
  private String trackContentJson;
  private String infoText;

  public ViewParamsApplier(boolean clickable, ReadableMap growingParams) {
    this.clickable = clickable;

    // With no map, every option stays null and applyTo acts only on the clickable flag.
    if(growingParams == null) {
      return;
    }

    ReadableMapKeySetIterator iterator = growingParams.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      try {
        applyProperty(key, growingParams);
      } catch (Exception ignore) {
        Log.e("GIORN.ViewParamsFactory", "元素高级属性 \"" +  key +  "\" 类型设置错误,需要使用字符串格式");
      }
    }
  }

  private void applyProperty(String property, ReadableMap growingParams) {

    switch (property) {
      case "ignore":
        ignoreFlag = growingParams.getString(property);
        break;
      case "track":
        trackFlag = growingParams.getString(property);
        break;
      case "id":
        viewId = growingParams.getString(property);
        break;
      case "content":
        contentText = growingParams.getString(property);
        break;
      case "trackContent":
        trackContentJson = growingParams.getString(property);
        break;
      case "info":
        infoText = growingParams.getString(property);
        break;
      // Unrecognised keys are silently ignored.
      default:
        break;
    }
  }

  public void applyTo(View view) {
    // This only ever turns clickability on; a false flag leaves the view's current state alone.
    if (clickable) {
      view.setClickable(true);
    }

    // Only the exact string "true" counts; values such as "TRUE" or "1" do nothing.
    if (!TextUtils.isEmpty(ignoreFlag) && ignoreFlag.equals("true")) {
      GrowingIO.ignoredView(view);
    }

    if (!TextUtils.isEmpty(trackFlag) && trackFlag.equals("true")) {

      if (view instanceof EditText) {
        GrowingIO.getInstance().trackEditText((EditText) view);
      }

      if (!TextUtils.isEmpty(trackContentJson)) {
        try {
          // trackContent must be a JSON array string. For example "[1,\"b\"]" becomes the list
          // ["1", "b"] because getString converts each element to text. Invalid JSON prints a
          // stack trace and skips banner tracking.
          JSONArray jsonArray = new JSONArray(trackContentJson);
          ArrayList<String> list = new ArrayList<>();
          for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
          }
          GrowingIO.trackBanner(view, list);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    if (!TextUtils.isEmpty(contentText)) {
      GrowingIO.setViewContent(view, contentText);
    }

    if (!TextUtils.isEmpty(infoText)) {
      GrowingIO.setViewInfo(view, infoText);
    }

    if (!TextUtils.isEmpty(viewId)) {
      GrowingIO.setViewID(view, viewId);
    }
  }

  @Override
  public String toString() {
    // Lists every stored option, with null for those absent from the map.
    return "clickable:" + clickable + " ignore:" + ignoreFlag + " track:" + trackFlag +
            " id:" + viewId + " content:" + contentText + " trackContent:" + trackContentJson +
            " info:" + infoText;
  }
}
