// Stand-in for the Getui push SDK (see PushManager): the remote interface of another app's push
// service that ServiceConnectionImpl binds.
package com.igexin.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    String DESCRIPTOR = "com.igexin.sdk.aidl.a";

    int onASNLConnected(String packageName, String appId, String key, long flags) throws RemoteException;

    void onASNLNetworkConnected() throws RemoteException;

    /** The interface behind a bound service's binder. */
    static a a(IBinder binder) {
        return binder == null ? null : (a) binder.queryLocalInterface(DESCRIPTOR);
    }
}
