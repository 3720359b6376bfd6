// Stand-in for the Getui push SDK (see PushManager): another app's push service as this one
// connects to it.
package com.igexin.push.e;

public class b {

    private final String packageName;
    private final String appId;
    private final String key;
    private com.igexin.sdk.aidl.a remote;

    public b(String packageName, String appId, String key) {
        this.packageName = packageName;
        this.appId = appId;
        this.key = key;
    }

    void a(com.igexin.sdk.aidl.a remote) {
        this.remote = remote;
    }

    String a() {
        return packageName;
    }

    String b() {
        return appId;
    }

    com.igexin.sdk.aidl.a c() {
        return remote;
    }

    String e() {
        return key;
    }
}
