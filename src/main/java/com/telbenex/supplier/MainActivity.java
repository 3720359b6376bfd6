/*
 * Hosts the React Native screen and loads the JavaScript component registered as "supplier".
 */
package com.telbenex.supplier;

import com.facebook.react.ReactActivity;

/**
 * React Native的根页面
 */
public class MainActivity extends ReactActivity {

    /**
     * JavaScript端通过AppRegistry注册的组件名
     */
    @Override
    protected String getMainComponentName() {
        return "supplier";
    }
}
