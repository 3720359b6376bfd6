/*
 * Drives the NIM module through JsSide. setUp logs in as "me", and helpers send texts, run history
 * queries and find observer events. Each test reads promise outcomes and events from js.log. The
 * event helper returns the oldest matching line, unlike js.last, which returns the newest.
 */
package com.telbenex.supplier.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.react.bridge.NativeModule;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.telbenex.supplier.example.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NIMReactModuleTest {

    private Application app;
    private JsSide js;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(app);
        js.call("NIM", "login", "me", "token");
        js.settle();
    }

    private JSONObject sendText(String to, String text) throws Throwable {
        // The arguments are the receiver, the text, the session type, the local extension JSON and
        // the remote extension JSON.
        js.call("NIM", "sendTextMessage", to, text, "P2P", "{\"l\":1}", "{\"r\":\"x\"}");
        // The send promise has already resolved when call returns, so the result is read before
        // settle.
        JSONObject sent = new JSONObject(js.last("resolve "));
        js.settle();
        return sent;
    }

    private JSONArray query(String method, Object... args) throws Throwable {
        js.call("NIM", method, args);
        js.settle();
        // The newest resolve line after settle is taken as the query result.
        return new JSONArray(js.last("resolve "));
    }

    private JSONObject event(String type) throws Exception {
        for (String line : js.log) {
            // The first match in log order is the earliest event of that type.
            if (line.startsWith("event NIMObserver ") && line.contains("\"type\":\"" + type + "\"")) {
                return new JSONObject(line.substring("event NIMObserver ".length()));
            }
        }
        throw new AssertionError("no " + type + " event in " + js.log);
    }

    @Test
    public void loginResolvesSyncsAndRejectsAnEmptyToken() throws Throwable {
        // The login in setUp must have produced sync events with status 1 and status 2, and a null
        // resolve.
        String sync = "event NIMObserver {\"type\":\"nimLoginSyncStatus\",\"content\":\"{\\\"status\\\":%d}\"}";
        assertTrue(js.log.containsAll(Arrays.asList(String.format(sync, 1), String.format(sync, 2), "resolve null")));
        js.call("NIM", "login", "me", "");
        js.settle();
        // An empty token makes login reject with code 302.
        assertEquals("reject 302 NIM Login error", js.log.get(js.log.size() - 1));
    }

    @Test
    public void sendTextResolvesThenReportsStateAndRecentContact() throws Throwable {
        JSONObject sent = sendText("you", "hi");
        assertEquals("hi", sent.getString("content"));
        assertEquals(1, sent.getJSONObject("localExt").getInt("l"));
        assertEquals("x", sent.getJSONObject("remoteExt").getString("r"));
        // Resolved with status 0, the message is later reported with status 1 through a state
        // update for the same id.
        assertEquals(0, sent.getInt("status"));
        JSONObject state = event("nimMessageStateUpdate").getJSONObject("content");
        assertEquals(sent.getString("messageId"), state.getString("messageId"));
        assertEquals(1, state.getInt("status"));
        assertEquals("you", event("nimRecentContactUpdate").getJSONArray("content").getJSONObject(0).getString("sessionId"));

        js.call("NIM", "sendTextMessage", "you", "plain", "P2P", "not json", "[]");
        JSONObject plain = new JSONObject(js.last("resolve "));
        assertEquals("plain", plain.getString("content"));
        // Extension strings that are not JSON objects, here "not json" and "[]", are left out of
        // the message.
        assertFalse(plain.has("localExt") || plain.has("remoteExt"));

        js.call("NIM", "resendMessage", sent.getString("messageId"));
        assertEquals(sent.getString("messageId"), new JSONObject(js.last("resolve ")).getString("messageId"));
        js.call("NIM", "resendMessage", "no-such-id");
        // Resending an unknown id rejects instead of resolving.
        assertTrue(js.log.get(js.log.size() - 1).startsWith("reject "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendImageSendsTheCompressedFile() throws Throwable {
        File image = new File(app.getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The attachment path must differ from this file and must exist, so the module sends a
            // file it wrote itself.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        js.call("NIM", "sendImageMessage", "you", "file://" + image.getPath(), "P2P", "{}", "{}");
        // The attachment field is itself a JSON string, hence the double parse.
        JSONObject attachment = new JSONObject(new JSONObject(js.last("resolve ")).getString("attachment"));
        assertNotEquals(image.getPath(), attachment.getString("path"));
        assertTrue(new File(attachment.getString("path")).exists());
    }

    @Test
    public void historyRecentSessionsAndUnreadCounts() throws Throwable {
        JSONObject first = sendText("you", "1");
        sendText("you", "2");
        JSONObject third = sendText("you", "3");
        sendText("other", "x");

        JSONArray all = query("queryHistoryMessages", "you", null, "P2P", 10, false);
        assertEquals(3, all.length());
        // History comes newest first: with a null anchor and limit 10, only the three messages to
        // "you" appear, and "3" is at index 0.
        assertEquals("3", all.getJSONObject(0).getString("content"));
        JSONArray older = query("queryHistoryMessages", "you", third.getString("messageId"), "P2P", 1, false);
        assertEquals(1, older.length());
        // With the third message as anchor and limit 1 the result is "2", the next older message,
        // so the anchor itself is excluded.
        assertEquals("2", older.getJSONObject(0).getString("content"));
        js.call("NIM", "queryHistoryMessages", "you", "no-such-id", "P2P", 10, false);
        assertTrue(js.log.get(js.log.size() - 1).startsWith("reject queryMessageListByUuidBlock"));

        NIMClient.getService(MsgService.class).deliver("you", "hello", null);
        NIMClient.getService(MsgService.class).deliver("you", "again", null);
        js.settle();
        JSONArray sessions = query("queryRecentSessions");
        // Two sessions exist, "you" and "other". The "you" session comes first, shows the last
        // delivered text, and counts the two delivered messages as unread, while its three sent
        // messages add none.
        assertEquals(2, sessions.length());
        assertEquals("again", sessions.getJSONObject(0).getString("recentMessageContent"));
        assertEquals(2, sessions.getJSONObject(0).getInt("unreadCount"));
        js.call("NIM", "getTotalUnreadCount");
        assertEquals("resolve 2", js.log.get(js.log.size() - 1));

        js.call("NIM", "setChattingAccount", "you", "P2P");
        NIMClient.getService(MsgService.class).deliver("you", "while chatting", null);
        js.call("NIM", "getTotalUnreadCount");
        // While chatting with "you", the total drops to 0, although a third message arrived.
        assertEquals("resolve 0", js.log.get(js.log.size() - 1));
        // Newest first, the six messages are "while chatting", "again", "hello", "3", "2" and "1",
        // so index 5 is the first text sent.
        assertEquals(first.getString("messageId"), query("queryHistoryMessages", "you", null, "P2P", 10, false)
                .getJSONObject(5).getString("messageId"));
    }

    @Test
    public void deliveredCustomMessageReachesOnlyTheReloadedJsWithItsParsedAttachment() throws Throwable {
        JsSide stale = js;
        for (NativeModule module : stale.modules.values()) {
            // Invalidating the old modules must stop them emitting once a fresh JsSide takes over
            // as the JavaScript side.
            module.invalidate();
        }
        js = new JsSide(app);
        // No text, only an attachment JSON, which must come back in the event with its id 7
        // intact.
        NIMClient.getService(MsgService.class).deliver("you", null, "{\"kind\":\"board\",\"id\":7}");
        js.settle();
        assertFalse(stale.log.toString().contains("nimMessageUpdate"));
        JSONObject message = event("nimMessageUpdate").getJSONArray("content").getJSONObject(0);
        assertEquals("you", message.getString("fromAccount"));
        assertEquals(7, new JSONObject(message.getString("attachment")).getInt("id"));
    }
}
