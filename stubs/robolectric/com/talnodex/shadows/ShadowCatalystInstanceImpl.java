// Stand-in for the native half of React Native's cxxbridge CatalystInstanceImpl (JNI, and the JS
// engine behind it, which can't run here): an instance can be made, and it records the script file
// or asset it is asked to load instead of running it.
package com.talnodex.shadows;

import android.content.res.AssetManager;

import com.facebook.react.bridge.JavaScriptModuleRegistry;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.cxxbridge.NativeModuleRegistry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CatalystInstanceImpl.class)
public class ShadowCatalystInstanceImpl {

    /** "file:" or "asset:" and the name it was last asked to load. */
    public String loadedScript;

    public static CatalystInstanceImpl create() {
        return Shadow.newInstance(CatalystInstanceImpl.class,
                new Class<?>[]{ReactQueueConfigurationSpec.class, JavaScriptExecutor.class, NativeModuleRegistry.class,
                        JavaScriptModuleRegistry.class, JSBundleLoader.class, NativeModuleCallExceptionHandler.class},
                new Object[6]);
    }

    /**
     * Empty and ignores every argument, unlike React Native, whose constructor sets up the native
     * side and its queue threads.
     */
    @Implementation
    protected void __constructor__(ReactQueueConfigurationSpec spec, JavaScriptExecutor executor,
            NativeModuleRegistry registry, JavaScriptModuleRegistry jsModuleRegistry, JSBundleLoader loader,
            NativeModuleCallExceptionHandler handler) {
    }

    @Implementation
    protected void jniLoadScriptFromFile(String fileName, String sourceURL) {
        loadedScript = "file:" + fileName;
    }

    @Implementation
    protected void jniLoadScriptFromAssets(AssetManager assetManager, String assetURL) {
        loadedScript = "asset:" + assetURL;
    }
}
