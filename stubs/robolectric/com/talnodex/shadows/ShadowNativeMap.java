// Stand-in for React Native's native map storage (JNI): the values live in a Java map.
package com.talnodex.shadows;

import com.facebook.react.bridge.NativeMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMap.class)
public class ShadowNativeMap {

    final Map<String, Object> values = new LinkedHashMap<>();

    @Implementation
    @Override
    public String toString() {
        return values.toString();
    }
}
