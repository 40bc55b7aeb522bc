/*
 * Keeps one process-wide heat map overlay: getInstance lazily builds the singleton, and
 * initHeatMapView adds a full-screen HeatMapView to the window manager and wraps it in a
 * HeatMapOverlay that the other methods drive. Enabling calls startHeatMap, which clears both
 * views, requests heat map data for the current page name with a PageDataCallback given this
 * manager and that name, then posts a HideHeatMapTask. Disabling posts the same task.
 * updateForPage drops results whose path no longer matches the current page. initHeatMapView must
 * run before startHeatMap, updateForPage and resume, which use the view and overlay without null
 * checks.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.growingio.android.sdk.api.HeatMapApi;
import com.growingio.android.sdk.collection.AppState;
import com.growingio.android.sdk.model.DataCallback;
import com.growingio.android.sdk.model.HeatMapData;
import com.growingio.android.sdk.utils.ThreadUtils;

public class HeatMapManager {

    private HeatMapView heatMapView;
    private HeatMapOverlay overlay;
    boolean enabled;
    private static HeatMapManager instance;
    /**
     * Guards only the lazy creation in getInstance, so concurrent first calls build a single
     * instance.
     */
    private static final Object lock = new Object();
    private final int windowType;
    private boolean initialized;
    DataCallback callback;

    private HeatMapManager() {
        enabled = false;
        initialized = false;
        windowType = WindowManager.LayoutParams.TYPE_TOAST;
        callback = new HeatMapCallback(this);
    }

    public static HeatMapManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new HeatMapManager();
        }
        return instance;
    }

    private void hideOnMain() {
        ThreadUtils.post(new HideHeatMapTask(this));
    }

    public void initHeatMapView() {
        // Repeated calls return early, so the view is added to the window manager only once.
        if (initialized) return;
        heatMapView = new HeatMapView(AppState.getInstance().getContext());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.setTitle("HeatMapView");
        WindowManager windowManager = (WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(heatMapView, layoutParams);
        // The view is added hidden, and resume makes it visible.
        heatMapView.setVisibility(View.GONE);
        overlay = new HeatMapOverlay(heatMapView);
        initialized = true;
    }

    public void showToast(String message) {
        Toast.makeText(AppState.getInstance().getForegroundActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void setHeatMapEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled)
            startHeatMap();
        else
            hideOnMain();
    }

    public void updateForPage(HeatMapData[] pageInfos, String path) {
        // The page name was captured when startHeatMap made the request, so a response for a page
        // the user has since left is ignored.
        if (!AppState.getInstance().getPageName().equals(path)) return;
        overlay.setData(pageInfos);
        heatMapView.setPageData(pageInfos);
    }

    public Activity getActivity() {
        return AppState.getInstance().getForegroundActivity();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void resume() {
        heatMapView.show();
        overlay.show();
    }

    public void pause() {
        heatMapView.hide();
        if (overlay != null)
            overlay.hide();
    }

    public void refresh() {
        if (enabled)
            overlay.show();
    }


    public void startHeatMap() {
        heatMapView.clear();
        overlay.clear();
        String pathName = AppState.getInstance().getPageName();
        HeatMapApi.requestHeatMapData(pathName, new PageDataCallback(this, pathName));
        hideOnMain();
    }

}
