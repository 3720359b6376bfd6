// Stand-in for the Getui push SDK (no registry serves it, and it needs Getui's push server): the
// client and the server's alias table live in memory. Only what this project calls is here.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /** The server's alias table: alias to client id. */
    private final Map<String, String> mAliases = new HashMap<>();
    private String mClientId;
    private Class<? extends GTIntentService> mServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Gives this device a client id and hands it to the service that receives pushes. */
    public void initialize(Context context, Class<? extends GTIntentService> serviceClass) {
        mServiceClass = serviceClass;
        mClientId = UUID.randomUUID().toString().replace("-", "");
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId));
    }

    /** Answers whether the table changed. */
    public boolean bindAlias(Context context, String alias) {
        return !mClientId.equals(mAliases.put(alias, mClientId));
    }

    /** Answers whether the table changed; isSeft limits it to this device's binding. */
    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (isSeft && !mClientId.equals(mAliases.get(alias))) {
            return false;
        }
        return mAliases.remove(alias) != null;
    }

    /** The server's part: delivers a transmitted payload by starting the registered service. */
    public void deliver(Context context, byte[] payload) {
        context.startService(new Intent(context, mServiceClass).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }
}
