/*
 * Supplies the four native modules JavaScript can call and no native views: a bridge module and a
 * NIM module, each paired with an observer module.
 */
package com.telbenex.supplier;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.telbenex.supplier.nim.NIMReactModule;
import com.telbenex.supplier.nim.NIMReactObserverModule;
import com.telbenex.supplier.reactBridge.ReactBridgeModule;
import com.telbenex.supplier.reactBridge.ReactBridgeObserverModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 注册本应用提供给JavaScript的原生模块
 */
public class SupplierReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates new module instances bound to the given context, rather than reusing
        // earlier ones.
        return Arrays.<NativeModule>asList(
                new ReactBridgeModule(reactContext),
                new ReactBridgeObserverModule(reactContext),
                new NIMReactModule(reactContext),
                new NIMReactObserverModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package gives JavaScript no native view components.
        return Collections.emptyList();
    }
}
