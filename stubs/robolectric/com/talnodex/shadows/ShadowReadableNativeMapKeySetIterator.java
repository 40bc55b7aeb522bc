// Stand-in for React Native's native map key iterator (JNI), over the Java map's keys.
package com.talnodex.shadows;

import com.facebook.react.bridge.ReadableNativeMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.facebook.react.bridge.ReadableNativeMap$ReadableNativeMapKeySetIterator")
public class ShadowReadableNativeMapKeySetIterator {

    private Iterator<String> keys;

    @Implementation
    protected void __constructor__(ReadableNativeMap map) {
        keys = new ArrayList<>(((ShadowNativeMap) Shadow.extract(map)).values.keySet()).iterator();
    }

    @Implementation
    protected boolean hasNextKey() {
        return keys.hasNext();
    }

    @Implementation
    protected String nextKey() {
        return keys.next();
    }
}
