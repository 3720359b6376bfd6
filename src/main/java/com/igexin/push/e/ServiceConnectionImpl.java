/*
 * Links an Android service connection to an entry in the owner's g_3 map under a fixed key. On
 * connect, the entry is added and kept only if onASNLConnected does not return -1 and nothing
 * throws. On disconnect, the entry is removed and each id returned by c.access$2400 for it is
 * dropped from h_3. Both callbacks do nothing unless owner.b equals d_2.active.
 */
package com.igexin.push.e;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.push.core.d_2;
import com.igexin.push.d.c.n;

import java.util.List;

class ServiceConnectionImpl implements ServiceConnection {
    final c owner;
    final String key;
    final b service;

    ServiceConnectionImpl(c owner, b service, String key) {
        this.owner = owner;
        this.service = service;
        this.key = key;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (this.owner.b == d_2.active) {
            try {
                this.service.a(com.igexin.sdk.aidl.a.a(iBinder));
                // The entry is put in g_3 before onASNLConnected is called, and it is removed
                // again if that call returns -1 or anything in this block throws.
                this.owner.g_3.put(this.key, this.service);
                if (this.service.c().onASNLConnected(this.service.a(), this.service.b(), this.key, 0) == -1) {
                    this.owner.g_3.remove(this.key);
                } else if (com.igexin.push.core.g.l) {
                    this.service.c().onASNLNetworkConnected();
                }
            } catch (Exception e) {
                this.owner.g_3.remove(this.key);
            }
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
        if (this.owner.b == d_2.active) {
            // The entry is read before removal so that its e() value can still be used to look up
            // pending ids. A null entry means nothing is registered under this key.
            b connected = (b) this.owner.g_3.get(this.key);
            this.owner.g_3.remove(this.key);
            if (connected == null) {
                return;
            }
            List pending = c.access$2400(this.owner, connected.e());
            if (pending.size() != 0) {
                for (int i = 0; i < pending.size(); i++) {
                    String id = (String) pending.get(i);
                    // "S-" entries carry a numeric id that is reported back as a fresh message
                    if (id.startsWith("S-")) {
                        n message = new n();
                        // For "S-123", substring(2) gives "123", which is parsed to 123L. A
                        // non-numeric suffix throws NumberFormatException, which this method does
                        // not catch.
                        message.a = Long.valueOf(id.substring(2));
                        com.igexin.push.core.f.a().g().a("S-" + message.a, message, true);
                    }
                    // Every pending id, with or without the prefix, is removed from h_3.
                    this.owner.h_3.remove(id);
                }
            }
        }
    }
}
