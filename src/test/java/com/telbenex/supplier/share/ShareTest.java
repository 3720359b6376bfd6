/*
 * Robolectric tests of the share bridge call, which take a title, a description, an image URL, a
 * link, a scene type and a share type. The share helper calls the bridge through JsSide, then
 * looks among started activities for one aimed at the com.tencent.mm package and rebuilds the
 * SendMessageToWX.Req from that intent's extras. WeChatApp.install sets the WeChat SDK level the
 * app sees, which decides whether timeline sharing is offered. Native graphics mode makes the
 * Bitmap compress and decode calls real, so thumbnail widths can be measured.
 */
package com.telbenex.supplier.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.telbenex.supplier.R;
import com.telbenex.supplier.example.JsSide;
import com.telbenex.supplier.example.WeChatApp;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private Application app;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(app);
    }

    /** The request that reached WeChat, or null when none did; thumbnails load in the background. */
    private SendMessageToWX.Req share(String imageUrl, int sceneType, int shareType) throws Throwable {
        js.call("ReactBridge", "share", "标题", "新品", imageUrl, "http://u", sceneType, shareType);
        // Up to four settle rounds let chained background work, such as a thumbnail download
        // followed by the send, finish. If the send needs more rounds than that, share returns
        // null.
        for (int round = 0; round < 4; round++) {
            js.settle();
            // Every started activity is taken off the queue, so activities aimed at other packages
            // are dropped and the next share call does not see them.
            for (Intent sent; (sent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (sent.getComponent() != null && "com.tencent.mm".equals(sent.getComponent().getPackageName())) {
                    // The Bundle constructor reads the request back the way WeChat would receive
                    // it.
                    return new SendMessageToWX.Req(sent.getExtras());
                }
            }
        }
        return null;
    }

    @Test
    public void withoutWeChatAToastSaysSo() throws Throwable {
        assertNull(share("", 1, 1));
        assertEquals(app.getString(R.string.share_no_wecaht), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textShareToAFriend() throws Throwable {
        // TIMELINE_SUPPORTED_SDK_INT is exactly the lowest level that still supports the timeline.
        WeChatApp.install(app, Build.TIMELINE_SUPPORTED_SDK_INT);
        SendMessageToWX.Req req = share("", 1, 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // In a text share, the description and the link are joined with a newline in
        // message.description.
        assertEquals("新品\nhttp://u", req.message.description);
    }

    @Test
    public void webPageShareToTheTimelineWithAServedThumbnailOrTheLauncherIcon() throws Throwable {
        WeChatApp.install(app, Build.TIMELINE_SUPPORTED_SDK_INT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Noise seeded with 1 gives the same 400×300 PNG on every run.
        int[] noise = new Random(1).ints(400 * 300).toArray();
        Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            SendMessageToWX.Req req = share(base + "/thumb.png", 2, 3);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            // For a web page, the second argument becomes the message title.
            assertEquals("新品", req.message.title);
            assertEquals("http://u", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The 400-pixel source must reach WeChat scaled to a 100-pixel-wide thumbnail.
            assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
            // Sharing the same URL a second time must give the same 100-pixel thumbnail.
            req = share(base + "/thumb.png", 2, 3);
            assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

            req = share(base + "/missing.png", 2, 3);
            // When the image answers 404, the thumbnail falls back to the launcher icon, which
            // must decode 48 pixels wide.
            assertEquals(48, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void timelineNeedsARecentWeChatAndUnknownTypesSendNothing() throws Throwable {
        // One level below the timeline minimum, a timeline share must send nothing and show a
        // toast instead.
        WeChatApp.install(app, Build.TIMELINE_SUPPORTED_SDK_INT - 1);
        assertNull(share("", 2, 3));
        assertEquals(app.getString(R.string.share_not_support_timeline), ShadowToast.getTextOfLatestToast());
        // Share type 2 sends nothing to WeChat, even though WeChat supports the friend scene.
        assertNull(share("", 1, 2));
        try {
            // Scene type 3 must surface from js.call as a RuntimeException; reaching the next line
            // fails the test.
            share("", 3, 1);
            throw new AssertionError("scene type 3 was accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Unknown type"));
        }
    }
}
