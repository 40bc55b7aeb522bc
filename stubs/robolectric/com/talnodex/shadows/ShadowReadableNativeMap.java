// Stand-in for React Native's native map reads (JNI), over the Java map of ShadowNativeMap.
package com.talnodex.shadows;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap extends ShadowNativeMap {

    @Implementation
    protected boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Implementation
    protected boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Implementation
    protected boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Implementation
    protected double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Implementation
    protected int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Implementation
    protected String getString(String name) {
        return (String) values.get(name);
    }

    @Implementation
    protected ReadableNativeMap getMap(String name) {
        return (ReadableNativeMap) values.get(name);
    }

    @Implementation
    protected ReadableType getType(String name) {
        Object value = values.get(name);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        }
        // Anything else reads as Map here, arrays too, unlike React Native, which reports Array
        // for them.
        return ReadableType.Map;
    }
}
