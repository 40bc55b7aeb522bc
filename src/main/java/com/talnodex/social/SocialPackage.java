/*
 * React Native package that adds just one native module, NativeShareModule, built on the given
 * ReactApplicationContext. It adds no JS modules and no view managers, so both of those lists are
 * empty.
 */
package com.talnodex.social;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.talnodex.social.system.NativeShareModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the "NativeShare" module.
 */
public class SocialPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module instance. Its name must not clash with other packages'
        // modules, because the registry builder refuses duplicates.
        return Arrays.<NativeModule>asList(new NativeShareModule(reactContext));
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
