/*
 * Robolectric tests that call the ReactBridge and NIM modules through JsSide, as the JavaScript
 * side would, and then check what the calls left behind. That covers stored preferences, the push
 * alias table, started activities, toasts and the promise outcomes recorded in js.log. Each test
 * gets a fresh JsSide on Robolectric's application in setUp. The download test serves its APK from
 * a JDK HttpServer on a free local port and stops it in a finally block.
 */
package com.telbenex.supplier.reactBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.igexin.sdk.PushManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sun.net.httpserver.HttpServer;
import com.telbenex.supplier.R;
import com.telbenex.supplier.example.JsSide;
import com.telbenex.supplier.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReactBridgeModuleTest {

    private Application app;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(app);
    }

    @Test
    public void loginStoresAccountAndLogoutClearsIt() throws Throwable {
        js.call("ReactBridge", "onLogin", "u1");
        js.call("ReactBridge", "onSaveUserInfo", "{\"name\":\"n\"}");
        assertEquals("u1", PreferencesUtils.getAttrString("accountId", ""));
        assertEquals("{\"name\":\"n\"}", PreferencesUtils.getAttrString("accountInfo", ""));
        // bindAlias answers whether the alias table changed, so false proves that onLogin had
        // already bound u1 to this device's client id.
        assertFalse("alias already bound", PushManager.getInstance().bindAlias(app, "u1"));

        js.call("ReactBridge", "onLogout");
        // With null as the default, the check fails if any value is still stored under the key.
        assertNull(PreferencesUtils.getAttrString("accountId", null));
        assertNull(PreferencesUtils.getAttrString("accountInfo", null));
        // With isSeft true, unBindAlias answers false when u1 no longer maps to this client, so
        // false proves that onLogout removed the binding.
        assertFalse("alias already unbound", PushManager.getInstance().unBindAlias(app, "u1", true));
        // The log must hold exactly three entries, one null resolve for each bridge call, and
        // nothing else.
        assertEquals(Collections.nCopies(3, "resolve null"), js.log);
    }

    @Test
    public void notificationSettingsOpensTheAppDetails() throws Throwable {
        js.call("ReactBridge", "notificationSettings");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen is opened for this app's own package, through the package: scheme.
        assertEquals("package:com.telbenex.supplier", intent.getDataString());
        assertEquals("null", js.last("resolve "));
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, so the second call must reject its promise.
        shadowOf(app).checkActivities(true);
        js.call("ReactBridge", "notificationSettings");
        assertTrue(js.log.get(js.log.size() - 1).startsWith("reject "));
    }

    @Test
    public void appVersionAndDeviceInfoResolve() throws Throwable {
        js.call("ReactBridge", "getAppVersion");
        assertEquals("1.0.0", js.last("resolve "));
        js.call("ReactBridge", "getDeviceInfo");
        JSONObject info = new JSONObject(js.last("resolve "));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals(1, info.getInt("appBuildNumber"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        // Robolectric's default en-US configuration is what yields "en" and "US".
        assertEquals("en", info.getString("deviceLocale"));
        assertEquals("US", info.getString("country"));
        // The key is read as spelled, isTable.
        assertFalse(info.getBoolean("isTable"));
    }

    @Test
    public void environmentPicksTheNimAppKey() throws Throwable {
        js.call("ReactBridge", "setEnvironment", "test");
        js.call("NIM", "login", "a", "t");
        // setEnvironment("test") must switch the NIM login to the test key; cleanEnvironment must
        // switch it back to the release key.
        assertEquals("YOUR_NIM_APP_KEY_TEST", loginAppKey());
        js.call("ReactBridge", "cleanEnvironment");
        js.call("NIM", "login", "a", "t");
        assertEquals("YOUR_NIM_APP_KEY_RELEASE", loginAppKey());
    }

    private String loginAppKey() throws Exception {
        // settle must come first, because AuthService.login stores the LoginInfo only in a task
        // posted to the main looper. Until that task runs, getLoginInfo is null and getAppKey
        // would throw.
        js.settle();
        return NIMClient.getService(AuthService.class).getLoginInfo().getAppKey();
    }

    @Test
    public void downloadSavesTheApkAndStartsItsInstall() throws Throwable {
        // Port 0 lets the system pick a free port, which is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // A declared length of 3 matches the three bytes written, and the saved file is
            // checked for that length.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            js.call("ReactBridge", "download", base + "/app.apk");
            // The promise resolves before the file is fetched; the toast and the install only show
            // up after settle.
            assertEquals("null", js.last("resolve "));
            js.settle();
            assertEquals(app.getString(R.string.upgrade_download_start), ShadowToast.getTextOfLatestToast());
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent must point into the app's FileProvider authority, not at a file:
            // path.
            assertTrue(install.getDataString().startsWith("content://com.telbenex.supplier.fileProvider/"));
            File[] saved = app.getFilesDir().listFiles((dir, name) -> name.contains("app.apk"));
            assertEquals(3, saved[0].length());

            // No context serves /missing.apk, so HttpServer answers 404. The bridge must then show
            // the failure toast and start no install.
            js.call("ReactBridge", "download", base + "/missing.apk");
            js.settle();
            assertEquals(app.getString(R.string.upgrade_download_fail), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
