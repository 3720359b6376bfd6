// Stand-in for the Getui push SDK (see PushManager): reports messages to the server. It keeps
// what it is given, to be sent again when the connection is back.
package com.igexin.push.core;

import com.igexin.push.d.c.n;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {

    private static final f INSTANCE = new f();

    /** Reports waiting to be sent, by message id. */
    public final Map<String, n> reports = new LinkedHashMap<>();

    public static f a() {
        return INSTANCE;
    }

    public f g() {
        return this;
    }

    public void a(String id, n message, boolean again) {
        reports.put(id, message);
    }
}
