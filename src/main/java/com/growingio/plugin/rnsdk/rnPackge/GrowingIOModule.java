/*
 * React Native native module that links JavaScript-side events to native views. JavaScript calls
 * prepareView to queue params per React tag, and initReactViewAttrs applies them once when a view
 * with that id is added; it also stamps each new view with the current page name. Native touch
 * handling stores the touched view through setOnTouchView, and a later onClick from JavaScript
 * uses a React tag to find the matching view around it and report the click. Page name, touched
 * view, pending params and context are static, so every module instance shares them.
 */
package com.growingio.plugin.rnsdk.rnPackge;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.plugin.rnsdk.util.GioLogger;
import com.growingio.plugin.rnsdk.util.ViewParamsApplier;

import java.lang.ref.WeakReference;

public class GrowingIOModule extends ReactContextBaseJavaModule {
    private static final String TAG = "GIORN.GrowingIOModule";

    /**
     * Key for the view tag that holds the page name current when the view was first added.
     */
    private static final int VIEW_TAG_PAGE_NAME = 84159250;

    private static String pageName;

    private static WeakReference<View> touchedViewRef;
    private static ReactApplicationContext reactContext;
    /**
     * Pending params keyed by React tag; each entry is removed once applied, and a second
     * prepareView for the same tag before the view is added replaces the first.
     */
    private static SparseArray<ViewParamsApplier> viewParamsMap = new SparseArray<>();

    public GrowingIOModule(ReactApplicationContext reactContext) {
        super(reactContext);
        GrowingIOModule.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "GrowingIOModule";
    }

    /**
     * Walks up from nativeView, itself included, through parents that are Views and returns the
     * first whose id equals reactTargetId; returns null once a parent is not a View.
     */
    private View findAncestorWithId(int reactTargetId, View nativeView) {
        View target;
        while ((target = nativeView) != null && target.getId() != reactTargetId) {
            ViewParent parent = target.getParent();
            if (parent instanceof View) {
                nativeView = (View) parent;
            } else {
                nativeView = null;
            }
        }
        return target;
    }

    /**
     * Depth-first, pre-order search: a child with the id wins over anything below it, and each
     * earlier child's subtree is searched fully before the next child.
     */
    private View findDescendantWithId(int reactTargetId, ViewGroup view) {
        for (int i = 0, childCount = view.getChildCount(); i < childCount; i++) {
            View child = view.getChildAt(i);

            if (child == null) {
                continue;
            }

            if (child.getId() == reactTargetId) {
                return child;
            }

            if (child instanceof ViewGroup) {
                View descendantWithId = findDescendantWithId(reactTargetId, (ViewGroup) child);
                if (descendantWithId != null) {
                    return descendantWithId;
                }
            }
        }
        return null;
    }

    @ReactMethod
    public void navigatorPagePrepare(String pageName) {
        GioLogger.debug(TAG, "navigatorPagePrepare:", pageName);
        // Navigator page events are forwarded only when the SDK reports it is using React Native
        // navigator pages; otherwise they are dropped.
        if (GrowingIO.getInstance().isUsingRNNavigatorPage()) {
            onPagePrepare(pageName);
        }
    }

    @ReactMethod
    public void navigatorPageShow(String pageName) {
        GioLogger.debug(TAG, "navigatorPageShow:", pageName);
        if (GrowingIO.getInstance().isUsingRNNavigatorPage()) {
            onPageShow(pageName);
        }
    }

    @ReactMethod
    public void onClick(int reactTag) {
        if (touchedViewRef != null) {
            View nativeView = touchedViewRef.get();
            if (nativeView != null) {
                // Ancestors are searched first, because the hit view may sit inside the pressed
                // component. Descendants are searched only when no ancestor matches and the
                // touched view is a group. Example: a touch lands on a text view inside a view
                // with id 12, and onClick(12) climbs to that parent.
                View viewWithId = findAncestorWithId(reactTag, nativeView);
                if (viewWithId == null && nativeView instanceof ViewGroup) {
                    viewWithId = findDescendantWithId(reactTag, (ViewGroup) nativeView);
                    GioLogger.debug(TAG, "clickViewInChild: ", viewWithId);
                }
                if (viewWithId != null) {
                    GioLogger.debug(TAG, "clickView: ", viewWithId);
                    VdsAgent.clickOnRNView(viewWithId);
                } else {
                    GioLogger.debug(TAG, "clickView: null");
                }
            }
        }
    }

    @ReactMethod
    public void onPagePrepare(String pageName) {
        GioLogger.debug(TAG, "onPagePrepare:", pageName);
        // The page name is a static field, shared across all module instances.
        GrowingIOModule.pageName = pageName;
    }

    @ReactMethod
    public void onPageShow(String pageName) {
        GioLogger.debug(TAG, "onPageShow:", pageName);
        if (GrowingIOModule.pageName != pageName) {
            GrowingIOModule.pageName = pageName;
        }
        // The page change and a page impression are reported on every call, even when the name is
        // unchanged.
        VdsAgent.changeRNPage(GrowingIOModule.pageName);
        VdsAgent.saveRNPageImpression();
    }

    @ReactMethod
    public void prepareView(int reactTag, boolean onPress, ReadableMap tagObject) {
        // Nothing is stored when the view is neither pressable nor tagged, so only views with
        // something to apply take a map slot.
        if (onPress || tagObject != null) {
            ViewParamsApplier viewParamsApplier = new ViewParamsApplier(onPress, tagObject);
            viewParamsMap.put(reactTag, viewParamsApplier);
            GioLogger.debug(TAG, "prepareView tag: ", reactTag, "   viewParamsFactory: ", viewParamsApplier);
        }
    }

    public static void setOnTouchView(View nativeTargetView) {
        GioLogger.debug(TAG, "onTouch nativeTargetView: ", nativeTargetView, "   isClickable: ",
                nativeTargetView != null && nativeTargetView.isClickable());
        // Only a weak reference is held, so once the view is collected onClick does nothing.
        touchedViewRef = new WeakReference<>(nativeTargetView);
    }

    public static void initReactViewAttrs(View nativeView) {
        // The page name is written once per view; a view added again keeps the page it was first
        // stamped with.
        if (nativeView.getTag(VIEW_TAG_PAGE_NAME) == null) {
            nativeView.setTag(VIEW_TAG_PAGE_NAME, pageName);
        }

        // The view id serves as the React tag here, matching the key prepareView used.
        ViewParamsApplier paramsApplier = viewParamsMap.get(nativeView.getId());
        if (paramsApplier != null) {
            paramsApplier.applyTo(nativeView);
            viewParamsMap.remove(nativeView.getId());
            GioLogger.debug(TAG, "initReactViewAttrs view.tag: " + nativeView.getId());
        }
    }

    public static ReactApplicationContext getContext() {
        return reactContext;
    }

    /**
     * setCS1 through setCS10 each pass key and value unchanged to the SDK's setter with the same
     * number.
     */
    @ReactMethod
    public void setCS1(String key, String value) {
        GrowingIO.getInstance().setCS1(key, value);
    }

    @ReactMethod
    public void setCS2(String key, String value) {
        GrowingIO.getInstance().setCS2(key, value);
    }

    @ReactMethod
    public void setCS3(String key, String value) {
        GrowingIO.getInstance().setCS3(key, value);
    }

    @ReactMethod
    public void setCS4(String key, String value) {
        GrowingIO.getInstance().setCS4(key, value);
    }

    @ReactMethod
    public void setCS5(String key, String value) {
        GrowingIO.getInstance().setCS5(key, value);
    }

    @ReactMethod
    public void setCS6(String key, String value) {
        GrowingIO.getInstance().setCS6(key, value);
    }

    @ReactMethod
    public void setCS7(String key, String value) {
        GrowingIO.getInstance().setCS7(key, value);
    }

    @ReactMethod
    public void setCS8(String key, String value) {
        GrowingIO.getInstance().setCS8(key, value);
    }

    @ReactMethod
    public void setCS9(String key, String value) {
        GrowingIO.getInstance().setCS9(key, value);
    }

    @ReactMethod
    public void setCS10(String key, String value) {
        GrowingIO.getInstance().setCS10(key, value);
    }
}
