/*
 * Delivers payloads through PushManager.deliver with JsSide in place of JavaScript. It then checks
 * what reaches the ReactBridgeObserver events and which notification is posted. Each delivery is
 * followed by settle, so started services and background work finish before the assertions.
 */
package com.telbenex.supplier.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.telbenex.supplier.MainActivity;
import com.telbenex.supplier.example.JsSide;
import com.telbenex.supplier.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveServiceTest {

    /**
     * A picture message from Fan (f1) to Tom (t1); the tests check which of its fields reach the
     * notification title and text.
     */
    private static final String PICTURE_PUSH = "{\"mjFromUserId\":\"f1\",\"mjTargetUserId\":\"t1\","
            + "\"mjFromUserName\":\"Fan\",\"mjTargetUserName\":\"Tom\",\"mjMsgType\":\"PICTURE\",\"mjMsgContent\":\"x.png\"}";

    private Application app;
    private JsSide js;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // JsSide must exist before any delivery so the observer module can emit the push event
        // into its log.
        js = new JsSide(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String payload) throws Exception {
        PushManager.getInstance().deliver(app, payload.getBytes("UTF-8"));
        js.settle();
    }

    @Test
    public void pushReachesJsAndPostsANotificationThatOpensTheApp() throws Exception {
        push(PICTURE_PUSH);
        JSONObject event = new JSONObject(js.last("event ReactBridgeObserver "));
        assertEquals("push", event.getString("type"));
        assertEquals(PICTURE_PUSH, event.getString("content"));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title comes from the target user name, and the text from the sender name plus a
        // label for PICTURE rather than the content x.png.
        assertEquals("Tom 收到一条私信", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fan: [图片]", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("messagePush", open.getStringExtra("action"));
        assertEquals(PICTURE_PUSH, open.getStringExtra("message"));
    }

    @Test
    public void noNotificationWhileChattingWithTheSender() throws Exception {
        // These writes need PreferencesUtils.init, which MainApplication.onCreate runs for the
        // test application.
        PreferencesUtils.setAttr("chattingAccount", "f1");
        PreferencesUtils.setAttr("nimAccount", "t1");
        push(PICTURE_PUSH);
        // With the sender as the chatting account and the target as the logged-in account, nothing
        // is posted.
        assertEquals(0, shadowOf(notifications).size());
        PreferencesUtils.setAttr("nimAccount", "t2");
        // Once the logged-in account no longer matches the target, a CUSTOM message does notify,
        // with a bracketed label that shows neither the content nor the picture label.
        push(PICTURE_PUSH.replace("PICTURE", "CUSTOM"));
        String text = shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text.startsWith("Fan: [") && !text.contains("x.png") && !text.contains("图片"));
    }

    @Test
    public void payloadThatIsNotJsonPostsNothing() throws Exception {
        push("not json");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(js.log.isEmpty());
    }
}
