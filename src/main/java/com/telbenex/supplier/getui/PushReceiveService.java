/*
 * Receives push-channel callbacks from the Getui SDK. Only pass-through message data is handled,
 * while the other callbacks are empty or just log. Each payload is parsed as JSON and forwarded
 * unchanged to the React side as a {"type":"push","content":...} event. It is then turned into a
 * system notification unless its sender and target equal the stored chattingAccount and nimAccount
 * preferences. Tapping the notification opens MainActivity with the raw message as an extra.
 */
package com.telbenex.supplier.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.telbenex.supplier.MainActivity;
import com.telbenex.supplier.R;
import com.telbenex.supplier.reactBridge.ReactBridgeObserverModule;
import com.telbenex.supplier.util.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通道服务
 */

public class PushReceiveService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("GETUI", "getui Cid: " + clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload(); //获取消息内容

        // Decoded with the platform default charset, which on Android is UTF-8.
        String message = new String(payload);

        Log.d("GETUI", "穿透消息内容: " + message);

        try {
            // Parsing comes first, so a non-JSON payload throws JSONException and is neither
            // forwarded to React nor shown as a notification.
            JSONObject pushObject = new JSONObject(message);
            JSONObject eventJSONObject = new JSONObject();
            eventJSONObject.put("type", "push");
            eventJSONObject.put("content", message);
            ReactBridgeObserverModule.sendEvent(eventJSONObject.toString());
            // The notification is skipped only when both pairs match, and it is shown if either
            // differs. getString throws if mjFromUserId or mjTargetUserId is absent, after the
            // React event has already been sent.
            if (!TextUtils.equals(PreferencesUtils.getAttrString("chattingAccount", ""), pushObject.getString("mjFromUserId")) || !TextUtils.equals(PreferencesUtils.getAttrString("nimAccount", ""), pushObject.getString("mjTargetUserId"))) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.putExtra("action", "messagePush");
                resultIntent.putExtra("message", message);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its
                // task, delivering the extras through onNewIntent instead of creating a new
                // instance.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse the same
                // PendingIntent, replacing its extras with the latest message. FLAG_ONE_SHOT lets
                // it fire only once.
                PendingIntent pendResultIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                String mjMsgContent = pushObject.getString("mjMsgContent");
                String mjMsgType = pushObject.getString("mjMsgType");
                // Picture and custom messages show a fixed placeholder instead of their raw
                // content. Any other type shows mjMsgContent as is.
                switch (mjMsgType) {
                    case "PICTURE":
                        mjMsgContent = "[图片]";
                        break;
                    case "CUSTOM":
                        mjMsgContent = "[美间文件]";
                        break;
                }

                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher))
                        .setTicker(pushObject.getString("mjTargetUserName") + " 收到一条私信，请注意查收！")
                        .setContentTitle(pushObject.getString("mjTargetUserName") + " 收到一条私信")
                        .setContentText(pushObject.getString("mjFromUserName") + ": " + mjMsgContent)
                        .setContentIntent(pendResultIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newmessage))
                        .setNumber(1)
                        .setAutoCancel(true).build();
                // The fixed id 1 makes each new push replace the previous notification instead of
                // stacking another one.
                notificationManager.notify(1, notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }
}
