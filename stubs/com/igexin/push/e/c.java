// Stand-in for the Getui push SDK (see PushManager): the shared connection between the push
// services of several apps on the device.
package com.igexin.push.e;

import android.content.Context;
import android.content.Intent;

import com.igexin.push.core.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {

    public d_2 b = d_2.prepare;
    /** Connected services by key. */
    public final Map<String, b> g_3 = new HashMap<>();
    /** Messages waiting for an answer: message id to the key of the service that carries it. */
    public final Map<String, String> h_3 = new HashMap<>();

    /** Binds another app's push service for a key. */
    public boolean a(Context context, Intent intent, b service, String key) {
        return context.bindService(intent, new ServiceConnectionImpl(this, service, key), Context.BIND_AUTO_CREATE);
    }

    /** The ids of the messages waiting on a key. */
    static List<String> access$2400(c owner, String key) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : owner.h_3.entrySet()) {
            if (entry.getValue().equals(key)) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }
}
