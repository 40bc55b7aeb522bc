// Stand-in for the third-party React Native package SendSMSPackage (sending SMS). The app only constructs it;
// its native side (device, renderer, service) can't run here, so it gives no modules or views.
package com.tkporter.sendsms;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SendSMSPackage implements ReactPackage {
    private static final SendSMSPackage INSTANCE = new SendSMSPackage();

    public static SendSMSPackage getInstance() {
        return INSTANCE;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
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
