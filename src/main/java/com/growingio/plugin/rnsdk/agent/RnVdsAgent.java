/*
 * Static hooks that the React Native runtime calls into. When a native view is added, it receives
 * its page name and any prepared params. On each touch-down, the root view is hit-tested and the
 * chosen view is handed to GrowingIOModule, so a later onClick from JavaScript can be resolved
 * against it. Script loading is delegated to RnScriptHooks. Its injection flag is switched on for
 * bundles served remotely and off when reloading with the JS debugger.
 */
package com.growingio.plugin.rnsdk.agent;

import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.react.bridge.JavaJSExecutor;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.uimanager.JSTouchDispatcher;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.growingio.plugin.rnsdk.rnPackge.GrowingIOModule;
import com.growingio.plugin.rnsdk.util.GioLogger;
import com.growingio.plugin.rnsdk.util.RnScriptHooks;
import com.growingio.plugin.rnsdk.util.ToastUtil;
import com.growingio.plugin.rnsdk.util.TouchHitTester;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

public class RnVdsAgent {
    private static final String TAG = "GIORN.RnVdsAgent";

    /**
     * Caches each touch dispatcher's root view group, filled on its first touch-down by
     * reflection; weak keys let an entry go once its dispatcher is no longer referenced elsewhere.
     */
    private static final WeakHashMap<Object, ViewGroup> rootViewGroups = new WeakHashMap<>();

    public static void addView(Object node, final ViewGroup nativeParentView, final View nativeView, int index) {
        GrowingIOModule.initReactViewAttrs(nativeView);
    }

    public static void handleTouchEvent(Object node, MotionEvent ev, EventDispatcher mEventDispatcher) {
        // Only ACTION_DOWN is handled, so the stored view is the one under the finger when the
        // gesture starts; moves and ups leave it unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewGroup rootViewGroup = rootViewGroups.get(node);
            // On a cache miss the root is read from the dispatcher's private mRootViewGroup field;
            // if that throws, the root stays null, this touch records nothing, and the next
            // touch-down tries again.
            if (rootViewGroup == null && node instanceof JSTouchDispatcher) {
                JSTouchDispatcher jsTouchDispatcher = (JSTouchDispatcher) node;
                try {
                    Field mRootViewGroupField = jsTouchDispatcher.getClass().getDeclaredField("mRootViewGroup");
                    mRootViewGroupField.setAccessible(true);
                    rootViewGroup = (ViewGroup) mRootViewGroupField.get(jsTouchDispatcher);
                    rootViewGroups.put(jsTouchDispatcher, rootViewGroup);
                } catch (Exception e) {
                    GioLogger.debug(TAG, "get mRootViewGroup error: ", e);
                }
            }
            if (rootViewGroup != null) {
                View nativeTargetView = TouchHitTester.hitTestChildren(
                        new float[]{ev.getX(), ev.getY()},
                        rootViewGroup);
                // A hit view is replaced by the view findClickableView returns, if that is not
                // null; otherwise the hit view is kept. A null hit is still stored, so a later
                // onClick finds nothing.
                if (nativeTargetView != null) {
                    View clickableView = TouchHitTester.findClickableView(nativeTargetView);
                    if (clickableView != null) {
                        nativeTargetView = clickableView;
                    }
                }
                GrowingIOModule.setOnTouchView(nativeTargetView);
            }
        }
    }

    public static void loadScriptFromAssets(CatalystInstanceImpl instance, AssetManager assetManager, String source) {
        RnScriptHooks.loadAssetScript(instance, assetManager, source);
    }

    public static void loadScriptFromFile(CatalystInstanceImpl instance, String fileName, String source) {
        RnScriptHooks.loadFileScript(instance, fileName, source);
    }

    /**
     * A bundle served remotely turns bundle injection on in the script hooks; a debugger reload
     * turns it off again.
     */
    public static void onJSBundleLoadedFromServer(Object node) {
        RnScriptHooks.setInjectEnabled(true);
    }

    public static void onReloadWithJSDebugger(Object node, JavaJSExecutor.Factory jsExecutorFactory) {
        RnScriptHooks.setInjectEnabled(false);
        ToastUtil.showToast("GrowingIO RNSDK暂不支持JSDebugger下进行采集", Toast.LENGTH_SHORT);
    }
}
