/*
 * Robolectric test in which another app's service answers with a local binder. bind runs owner.a
 * for that component and returns the first connection Robolectric recorded. The value returned
 * from onASNLConnected decides whether key "k" stays in owner.g_3. A disconnect is checked for
 * which pending ids it reports and which it removes from owner.h_3.
 */
package com.igexin.push.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.igexin.push.core.d_2;
import com.igexin.push.core.f;
import com.igexin.push.core.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionImplTest {

    /**
     * Records, in order, each call the bound service receives.
     */
    private final List<String> calls = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final c owner = new c();

    private ServiceConnectionImpl bind(final int answer) {
        Binder binder = new Binder();
        // attachInterface makes the binder return this local object for its descriptor, so calls
        // on it run in-process and are recorded.
        binder.attachInterface(new com.igexin.sdk.aidl.a() {
            @Override
            public int onASNLConnected(String packageName, String appId, String key, long flags) {
                calls.add("connected " + packageName + " " + key);
                return answer;
            }

            @Override
            public void onASNLNetworkConnected() {
                calls.add("network");
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }, com.igexin.sdk.aidl.a.DESCRIPTOR);
        ComponentName other = new ComponentName("other.app", "other.app.PushService");
        // Robolectric hands this binder to anything that binds to the component other.
        shadowOf(app).setComponentNameAndServiceForBindService(other, binder);
        owner.b = d_2.active;
        g.l = true;
        owner.a(app, new Intent().setComponent(other), new b("other.app", "id", "k"), "k");
        // Running the main looper delivers the queued onServiceConnected before the connection is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ServiceConnectionImpl) shadowOf(app).getBoundServiceConnections().get(0);
    }

    @Test
    public void connectedServiceIsRegisteredUnlessItRefuses() {
        bind(0);
        assertTrue(owner.g_3.containsKey("k"));
        // With answer 0, the network call follows the connected call in that order.
        assertEquals(Arrays.asList("connected other.app k", "network"), calls);

    }

    @Test
    public void serviceThatRefusesIsDropped() {
        bind(-1);
        assertFalse(owner.g_3.containsKey("k"));
        // With -1, the key is not kept and no network call follows.
        assertEquals(Arrays.asList("connected other.app k"), calls);
    }

    @Test
    public void disconnectReportsPendingSMessagesAgainAndForgetsThem() {
        ServiceConnectionImpl connection = bind(0);
        owner.h_3.put("S-42", "k");
        owner.h_3.put("plain", "k");
        owner.h_3.put("S-7", "elsewhere");
        connection.onServiceDisconnected(null);
        assertFalse(owner.g_3.containsKey("k"));
        assertEquals(42, f.a().reports.get("S-42").a);
        assertFalse(f.a().reports.containsKey("plain") || f.a().reports.containsKey("S-7"));
        // Of the three pending ids, only S-42 both pointed at "k" and started with "S-". It is
        // reported with 42, both "k" entries are removed, and S-7 stays.
        assertEquals(Arrays.asList("S-7"), new ArrayList<>(owner.h_3.keySet()));
    }
}
