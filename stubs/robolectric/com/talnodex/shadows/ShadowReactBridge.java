// Stand-in for React Native's native library (JNI) on the Robolectric host, where it can't load:
// the bridge's library load is a no-op. No JavaScript engine stands behind it.
package com.talnodex.shadows;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
