// Stand-in for the analytics SDK's GrowingIO entry point (an outside service that can't be had here):
// only the members the project calls. It keeps what it is told so that a run can read it back.
package com.growingio.android.sdk.collection;

import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    /** CS index (1..10) -> {key, value} as last set. */
    public final Map<Integer, String[]> cs = new HashMap<>();
    /** View -> what it was told of it: "ignored", "trackEditText", "banner", "content", "info", "id". */
    public static final Map<View, Map<String, Object>> views = new HashMap<>();

    private boolean usingRNNavigatorPage;

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public boolean isUsingRNNavigatorPage() {
        return usingRNNavigatorPage;
    }

    public void setUsingRNNavigatorPage(boolean using) {
        usingRNNavigatorPage = using;
    }

    private static void tag(View view, String what, Object value) {
        Map<String, Object> told = views.get(view);
        if (told == null) {
            views.put(view, told = new HashMap<>());
        }
        told.put(what, value);
    }

    public static void ignoredView(View view) {
        tag(view, "ignored", true);
    }

    public void trackEditText(EditText editText) {
        tag(editText, "trackEditText", true);
    }

    public static void trackBanner(View view, List<String> banners) {
        tag(view, "banner", banners);
    }

    public static void setViewContent(View view, String content) {
        tag(view, "content", content);
    }

    public static void setViewInfo(View view, String info) {
        tag(view, "info", info);
    }

    public static void setViewID(View view, String id) {
        tag(view, "id", id);
    }

    private void setCS(int index, String key, String value) {
        cs.put(index, new String[]{key, value});
    }

    public void setCS1(String key, String value) {
        setCS(1, key, value);
    }

    public void setCS2(String key, String value) {
        setCS(2, key, value);
    }

    public void setCS3(String key, String value) {
        setCS(3, key, value);
    }

    public void setCS4(String key, String value) {
        setCS(4, key, value);
    }

    public void setCS5(String key, String value) {
        setCS(5, key, value);
    }

    public void setCS6(String key, String value) {
        setCS(6, key, value);
    }

    public void setCS7(String key, String value) {
        setCS(7, key, value);
    }

    public void setCS8(String key, String value) {
        setCS(8, key, value);
    }

    public void setCS9(String key, String value) {
        setCS(9, key, value);
    }

    public void setCS10(String key, String value) {
        setCS(10, key, value);
    }
}
