/*
 * Application class that builds one GuangHuaReactHost for the whole process and returns that same
 * instance each time React Native asks for the host.
 */
package com.talnodex.Guanghua;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with this Application, so every caller of getReactNativeHost shares one host
     * and its packages.
     */
    private final ReactNativeHost mReactNativeHost = new GuangHuaReactHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
