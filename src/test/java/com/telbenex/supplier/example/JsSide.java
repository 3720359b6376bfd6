/*
 * A test creates one instance after the application has started, uses call for each JavaScript
 * call, and runs settle to let asynchronous work finish. It then reads log directly or through
 * last. The context's getJSModule returns a lambda emitter, so module events land in the same log
 * as promise outcomes, in the order they arrive.
 */
package com.telbenex.supplier.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's JavaScript side off the device: creates the modules of MainApplication's
 * packages, calls @ReactMethods by name, and logs events ("event NAME PAYLOAD") and promise
 * outcomes ("resolve VALUE", "reject CODE MESSAGE").
 */
public class JsSide {

    /**
     * The emitter lambda and every promise proxy append here, and settle counts its size.
     */
    public final List<String> log = new ArrayList<>();
    /**
     * Keyed by getName(): a later module with the same name replaces an earlier one, and insertion
     * order is kept.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Application app;

    @SuppressWarnings("unchecked")
    public JsSide(Application app) throws Exception {
        this.app = app;
        // React Native's FrescoModule initialises Fresco in the app; SoLoader needs a library folder.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // Every getJSModule request gets this emitter cast to the requested interface, so only the
        // device-event emitter interface works; any other interface throws ClassCastException.
        final RCTDeviceEventEmitter emitter = (name, data) -> log.add("event " + name + " " + data);
        ReactApplicationContext context = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
                return moduleInterface.cast(emitter);
            }
        };
        // getPackages is protected, so reflection reads the list that the application's own host
        // returns.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
            try {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            } catch (UnsupportedOperationException turboPackage) {
                // React Native's own package makes its modules lazily inside the runtime.
            }
        }
    }

    /** Calls a @ReactMethod; JSON values are turned into its parameter types, a Promise is appended. */
    public void call(String module, String method, Object... args) throws Throwable {
        NativeModule target = modules.get(module);
        // The first public method with this name and a @ReactMethod annotation is used, so
        // overloads are not told apart.
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = candidate.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Arguments line up by position, and a Promise parameter takes a new logging
                    // proxy without reading an argument. JSON null becomes null, and an int
                    // parameter takes intValue of the number (1.5 would become 1). Anything else
                    // is passed unchanged. Too few arguments throw ArrayIndexOutOfBoundsException,
                    // and unknown module names fail on target.
                    values[i] = types[i] == Promise.class ? promise()
                            : args[i] == JSONObject.NULL ? null
                            : types[i] == int.class ? ((Number) args[i]).intValue() : args[i];
                }
                try {
                    candidate.invoke(target, values);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so tests see the exception the module itself
                    // threw.
                    throw e.getCause();
                }
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    private Promise promise() {
        // Each Promise method call becomes a line of its name and arguments joined by spaces. For
        // example, reject("302", "NIM Login error") logs "reject 302 NIM Login error", and
        // resolve(null) logs "resolve null".
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    StringBuilder line = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        line.append(' ').append(arg);
                    }
                    log.add(line.toString());
                    return null;
                });
    }

    /** The last logged line that starts with prefix, without the prefix; null when none. */
    public String last(String prefix) {
        // Scans from the end, so the newest match wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Runs the main looper, the services that were started (as Android would) and lets background
     * work go on until what can be seen stays the same.
     */
    public void settle() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Object> before = null;
        // Stops after five rounds in a row with an unchanged snapshot, or after 200 rounds. The
        // first round has nothing to compare with, so it takes at least six rounds of about 100
        // ms, and at most about 20 s.
        for (int quiet = 0, rounds = 0; quiet < 5 && rounds < 200; rounds++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Started services are drained, and each one is created and given onStartCommand with
            // flags 0 and start id 1.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            List<Object> now = Arrays.asList(log.size(), shadowOf(app).getShownToasts().size(),
                    shadowOf(app).peekNextStartedActivity(), shadowOf(notifications).size());
            quiet = now.equals(before) ? quiet + 1 : 0;
            before = now;
            // The pause gives work on other threads time to post results before the next snapshot.
            Thread.sleep(100);
        }
    }
}
