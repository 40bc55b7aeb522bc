/*
 * Main screen activity; React Native's ReactActivity base class loads and shows the JS root
 * component whose name this class returns.
 */
package com.talnodex.Guanghua;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * 与 JS 端 AppRegistry.registerComponent 注册的名称一致
     */
    @Override
    protected String getMainComponentName() {
        return "Guanghua";
    }
}
