/*
 * Sends events from native code to JavaScript through the RCTDeviceEventEmitter. It uses a static
 * context saved by the constructor, so native code can emit without holding the module instance.
 * The static sendEvent methods therefore work only after a module has been constructed, and they
 * use the context of the most recent one.
 */
package com.telbenex.supplier.reactBridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 通过RCTDeviceEventEmitter向JavaScript返回消息，
 * JavaScript通过对应的NativeEventEmitter类型的module接收JAVA端返回的结果
 * 如：const observerEmitter = new NativeEventEmitter(ReactBridgeObserver);
 * 然后通过observerEmitter.addListener方法注册事件
 * 删除事件则通过observerEmitter.removeListener方法
 */
public class ReactBridgeObserverModule
        extends ReactContextBaseJavaModule implements
        ActivityEventListener {

    public static final String TAG = "ReactBridgeObserverModule";

    public static final String MODULE_NAME = "ReactBridgeObserver";

    public static final String PUSH = "push";

    // 单例保存的Context
    private static ReactContext mReactContext;

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public ReactBridgeObserverModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // 将当前Context保存为单例
        mReactContext = reactContext;
        // Registers for activity events, though both callbacks below do nothing.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    private void sendEvent(WritableMap params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(MODULE_NAME, params);
    }

    /**
     * Emits a plain string under the module name, which JS listeners on ReactBridgeObserver
     * receive.
     */
    public static void sendEvent(String params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(MODULE_NAME, params);
    }

    /**
     * Unlike the other two, this emits under the given event name rather than the module name, so
     * JS must listen for that name.
     */
    public static void sendEvent(String event, WritableNativeMap params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }
}
