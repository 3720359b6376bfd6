/*
 * Forwards NIM SDK push notifications to JavaScript as device events named "NIMObserver": incoming
 * messages, recent-contact changes, per-message status changes and login data-sync progress. The
 * constructor registers four observers and keeps each in a field, because invalidate has to pass
 * those same instances with false to unregister them. Every event payload is a JSON string of the
 * form {type, content}, where type is one of the NIM_* constants and content comes from NIMUtils,
 * so JS needs one listener that switches on type. A JSON error while building an event is printed
 * and that event is dropped.
 */
package com.telbenex.supplier.nim;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NIMReactObserverModule  extends ReactContextBaseJavaModule {

    /**
     * Serves both as the JS module name and as the device-event name every payload is emitted
     * under.
     */
    public static final String NIM_MESSAGE_MODULE_NAME = "NIMObserver";

    /** 指令类型 */
    public static final String NIM_MESSAGE_UPDATE = "nimMessageUpdate";
    public static final String NIM_RECENT_CONTACT_UPDATE = "nimRecentContactUpdate";
    public static final String NIM_MESSAGE_STATE_UPDATE = "nimMessageStateUpdate";
    public static final String NIM_LOGIN_SYNC_STATUS = "nimLoginSyncStatus";

    public static final String TAG = "NIMReactObserverModule";

    @Override
    public String getName() {
        return NIM_MESSAGE_MODULE_NAME;
    }

    /**
     * Used only to reach the JS device-event emitter.
     */
    private ReactContext mReactContext;

    private Observer<List<IMMessage>> incomingMessageObserver;
    private Observer<List<RecentContact>> recentContactObserver;
    private Observer<IMMessage> messageStateObserver;
    private Observer<LoginSyncStatus> syncStatusObserver;

    public NIMReactObserverModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;

        // Observers are registered once, when the module is constructed, and unregistered in
        // invalidate, when React Native drops this instance (as on a reload).
        subscribeMessage();
        subscribeRecentContact();
        subscribeMessageState();
        subscribeSyncStatus();
    }

    @Override
    public void invalidate() {
        // Each call undoes one registration from the constructor; without it the SDK keeps holding
        // these observers, and through them this module.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStateObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncStatusObserver, false);
    }

    private void subscribeMessage() {
        incomingMessageObserver =
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> messages) {
                        try {
                            // The list is serialized to a string and parsed back so that content
                            // is a nested JSON array rather than an escaped string, e.g.
                            // {"type":"nimMessageUpdate","content":[{...}]}.
                            String messagesJsonStr = NIMUtils.IMMessageListToJson(messages);
                            JSONArray messagesJSONArray = new JSONArray(messagesJsonStr);
                            JSONObject eventJSONObject = new JSONObject();
                            eventJSONObject.put("type", NIM_MESSAGE_UPDATE);
                            eventJSONObject.put("content", messagesJSONArray);
                            sendEvent(eventJSONObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(incomingMessageObserver, true);
    }

    private void subscribeRecentContact() {
        recentContactObserver =
                new Observer<List<RecentContact>>() {
                    @Override
                    public void onEvent(List<RecentContact> recentContacts) {
                        try {
                            // Same string-and-parse round trip as for messages, giving content as
                            // an array of recent-contact objects.
                            String contactsJsonStr = NIMUtils.recentContactListToJson(recentContacts);
                            JSONArray contactsJSONArray = new JSONArray(contactsJsonStr);
                            JSONObject eventJSONObject = new JSONObject();
                            eventJSONObject.put("type", NIM_RECENT_CONTACT_UPDATE);
                            eventJSONObject.put("content", contactsJSONArray);
                            sendEvent(eventJSONObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
        NIMClient.getService(MsgServiceObserve.class)
                .observeRecentContact(recentContactObserver, true);
    }

    private void subscribeMessageState() {
        NIMClient.getService(MsgServiceObserve.class)
                .observeMsgStatus(messageStateObserver = new Observer<IMMessage>() {
                    @Override
                    public void onEvent(IMMessage message) {
                        try {
                            // Content is a single message object, not an array as in the other
                            // message event.
                            JSONObject messageJSONObject = NIMUtils.IMMessageToJsonObject(message);
                            JSONObject eventJSONObject = new JSONObject();
                            eventJSONObject.put("type", NIM_MESSAGE_STATE_UPDATE);
                            eventJSONObject.put("content", messageJSONObject);
                            sendEvent(eventJSONObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
    }

    private void subscribeSyncStatus() {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncStatusObserver = new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus status) {
                // Only BEGIN_SYNC (status 1) and SYNC_COMPLETED (status 2) are forwarded; any
                // other status is ignored.
                if (status == LoginSyncStatus.BEGIN_SYNC) {
                    Log.i(TAG, "login sync data begin");
                    try {
                        JSONObject eventJSONObject = new JSONObject();
                        eventJSONObject.put("type", NIM_LOGIN_SYNC_STATUS);
                        // Unlike the other events, content here is a string holding JSON, so JS
                        // must parse it a second time: the content string {"status":1} parses to
                        // an object with status 1.
                        eventJSONObject.put("content", "{\"status\":1}");
                        sendEvent(eventJSONObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                    Log.i(TAG, "login sync data completed");
                    try {
                        JSONObject eventJSONObject = new JSONObject();
                        eventJSONObject.put("type", NIM_LOGIN_SYNC_STATUS);
                        eventJSONObject.put("content", "{\"status\":2}");
                        sendEvent(eventJSONObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true);
    }

    /**
     * 发送事件给js
     */
    private void sendEvent(WritableMap params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(NIM_MESSAGE_MODULE_NAME, params);
    }

    /**
     * Every event built in this class goes through this overload, emitting the whole JSON string
     * as the payload under the module name.
     */
    private void sendEvent(String params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(NIM_MESSAGE_MODULE_NAME, params);
    }

}
