// Stand-in for the NetEase NIM SDK (no registry serves it, and it needs NetEase's IM server):
// it plays the client and the server in memory. Only what this project calls is here.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {

    private static Map<Class<?>, Object> sServices;
    private static Handler sMainHandler;

    private NIMClient() {
    }

    /** Starts a fresh client: no account logged in, no messages stored. */
    public static void init(Context context) {
        sMainHandler = new Handler(Looper.getMainLooper());
        Map<Class<?>, Object> services = new HashMap<>();
        services.put(AuthServiceObserver.class, new AuthServiceObserver());
        services.put(AuthService.class, new AuthService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
        services.put(MsgService.class, new MsgService());
        sServices = services;
    }

    public static <T> T getService(Class<T> clazz) {
        if (sServices == null) {
            throw new IllegalStateException("NIMClient.init has not been called");
        }
        return clazz.cast(sServices.get(clazz));
    }

    /** Callbacks and events come on the main looper, as the SDK delivers them. */
    public static void runOnMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
