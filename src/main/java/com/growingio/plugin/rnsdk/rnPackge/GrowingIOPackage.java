/*
 * Registers one native module with React Native, a GrowingIOModule built with the app context, and
 * supplies no JavaScript modules or view managers.
 */
package com.growingio.plugin.rnsdk.rnPackge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GrowingIOPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, and its constructor overwrites the static context kept by
        // GrowingIOModule.
        return Arrays.<NativeModule>asList(new GrowingIOModule(reactContext));
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
