/*
 * Runs a scripted session in which each non-blank line not starting with # in the file named by
 * the example property becomes a module call or a simulated incoming event. Each line is followed
 * by js.settle and printWhatIsSeen. The three counters remember how much of the log, toasts and
 * notifications has been printed, so each step prints only what it added, while started activities
 * are drained from Robolectric's queue. An exception from one line is printed and the script goes
 * on.
 */
package com.telbenex.supplier.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.tencent.mm.opensdk.constants.Build;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start off the device (README): MainApplication starts from the manifest, JsSide plays
 * the JavaScript side, and each line of the file named by -Dexample is one call:
 * <pre>
 * Module.method [JSON arguments]
 * push {payload}                        a push delivered by the push stand-in
 * nim-deliver [from, text, attachJson]  a message delivered by the NIM stand-in
 * install-wechat                        the WeChat app stand-in installed
 * </pre>
 * After each it prints what JavaScript and the user would see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private Application app;
    private JsSide js;
    private int logShown;
    private int toastsShown;
    private int notificationsShown;

    @Test
    public void run() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(app);
        // Printed once, so the names usable as the Module part of a line are known.
        System.out.println("modules: " + js.modules.keySet());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            // The command is everything before the first space; "NIM.login ["me", "token"]" gives
            // the command NIM.login and the rest ["me", "token"].
            String command = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            try {
                // Even after a throw the loop still settles and prints, so partial effects are
                // shown.
                run(command, rest);
            } catch (Throwable e) {
                System.out.println("throws " + e);
            }
            js.settle();
            printWhatIsSeen();
        }
    }

    private void run(String command, String rest) throws Throwable {
        if (command.equals("push")) {
            PushManager.getInstance().deliver(app, rest.getBytes(StandardCharsets.UTF_8));
        } else if (command.equals("nim-deliver")) {
            // JSON null in the second or third slot becomes Java null, so ["you", null,
            // "{\"id\":7}"] delivers only an attachment.
            JSONArray args = new JSONArray(rest);
            NIMClient.getService(MsgService.class).deliver(args.getString(0),
                    args.isNull(1) ? null : args.getString(1), args.isNull(2) ? null : args.getString(2));
        } else if (command.equals("install-wechat")) {
            // Uses the SDK's own timeline threshold as the installed app's API level.
            WeChatApp.install(app, Build.TIMELINE_SUPPORTED_SDK_INT);
        } else {
            // A missing argument list means no arguments; otherwise the rest must be a JSON array
            // whose elements go through JsSide.call's conversions.
            JSONArray json = new JSONArray(rest.isEmpty() ? "[]" : rest);
            Object[] args = new Object[json.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = json.get(i);
            }
            // Only the first two dot-separated parts are used, and a command without a dot throws
            // ArrayIndexOutOfBoundsException, which the caller prints.
            String[] name = command.split("\\.");
            js.call(name[0], name[1], args);
        }
    }

    private void printWhatIsSeen() {
        for (; logShown < js.log.size(); logShown++) {
            System.out.println("  " + js.log.get(logShown));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast text is read from the shadow's private field by reflection.
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        // getNextStartedActivity removes each intent, so an activity is printed once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            StringBuilder extras = new StringBuilder();
            if (started.getExtras() != null) {
                for (String key : started.getExtras().keySet()) {
                    Object value = started.getExtras().get(key);
                    extras.append("\n      ").append(key).append('=')
                            .append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                }
            }
            System.out.println("  activity started: " + started.getComponent() + " action=" + started.getAction()
                    + " data=" + started.getData() + extras);
        }
        List<Notification> notifications = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only notifications beyond those already printed are shown, by title and text.
        for (; notificationsShown < notifications.size(); notificationsShown++) {
            Notification notification = notifications.get(notificationsShown);
            System.out.println("  notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        }
    }
}
