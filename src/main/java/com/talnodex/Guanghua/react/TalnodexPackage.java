/*
 * React Native package that adds two native modules, TalnodexModule and Device, both built on the
 * ReactApplicationContext passed in. It adds no JS modules and no view managers, so both of those
 * lists are empty.
 */
package com.talnodex.Guanghua.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the "RNUtils" and "Device" modules.
 */
public class TalnodexPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances. Their names must not clash with modules from
        // other packages, because the registry builder refuses a duplicate name.
        return Arrays.<NativeModule>asList(new TalnodexModule(reactContext), new Device(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
