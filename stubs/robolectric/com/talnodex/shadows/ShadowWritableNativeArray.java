// Stand-in for React Native's native array (JNI): an array can be made (React Native builds one for
// its JS engine's settings); what is pushed into it is dropped, since no JS engine reads it here.
package com.talnodex.shadows;

import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implements;

@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray {
}
