/*
 * Exposes the NetEase NIM instant-messaging SDK to React Native JavaScript as the native module
 * "NIM". It covers logging in and out, building and sending text and image messages, resending
 * stored ones, and querying recent sessions, history and unread counts. Each bridged method turns
 * JS string arguments into SDK types (session type names through SessionTypeEnum.valueOf,
 * extension JSON through JSONUtils.jsonToMap), calls an SDK service obtained from NIMClient, and
 * settles the JS Promise either at once or from the SDK callback. Results cross the bridge as JSON
 * strings built by NIMUtils. The logged-in account and the current chatting account are also
 * written to PreferencesUtils, and the "environment" preference chooses the app key used at login.
 */
package com.telbenex.supplier.nim;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.telbenex.supplier.util.JSONUtils;
import com.telbenex.supplier.util.PreferencesUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds only the React context, which the image compressor needs; all messaging state lives in the
 * SDK behind NIMClient.getService.
 */
public class NIMReactModule extends ReactContextBaseJavaModule {

    public static final String TAG = "--- Android NIM ---";
    private static final String SESSION_TYPE_NONE = "None";
    private static final String SESSION_TYPE_P2P = "P2P";
    private static final String SESSION_TYPE_TEAM = "Team";
    private static final String SESSION_TYPE_SYSTEM = "System";
    private static final String SESSION_TYPE_CHAT_ROOM = "ChatRoom";
    private static final String ACCOUNT_TYPE_ALL = "all";
    /**
     * Reuses the SDK's own sentinel, so JS can pass the exported value straight back to
     * setChattingAccount.
     */
    private static final String ACCOUNT_TYPE_NONE = MsgService.MSG_CHATTING_ACCOUNT_NONE;

    private ReactContext mReactContext;

    public NIMReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.NIM.
        return "NIM";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exported once as read-only fields on the JS module; the SESSION_TYPE values are the
        // strings later fed to SessionTypeEnum.valueOf, so they have to spell enum constant names
        // exactly.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("SESSION_TYPE_CHAT_ROOM", SESSION_TYPE_CHAT_ROOM);
        constants.put("SESSION_TYPE_NONE", SESSION_TYPE_NONE);
        constants.put("SESSION_TYPE_P2P", SESSION_TYPE_P2P);
        constants.put("SESSION_TYPE_SYSTEM", SESSION_TYPE_SYSTEM);
        constants.put("SESSION_TYPE_TEAM", SESSION_TYPE_TEAM);
        constants.put("ACCOUNT_TYPE_ALL", ACCOUNT_TYPE_ALL);
        constants.put("ACCOUNT_TYPE_NONE", ACCOUNT_TYPE_NONE);
        return constants;
    }

    @ReactMethod
    public void login(String account, String token, final Promise promise) {
        Log.i(TAG, "login, name: " + account);

        // The account is saved before the SDK answers, so it stays stored even when the promise is
        // later rejected; only logout clears it.
        PreferencesUtils.setAttr("nimAccount", account);

        // 执行登录
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token, getNIMAppKey()))
                .setCallback(new RequestCallbackWrapper() {
                    @Override
                    public void onResult(int code, Object o, Throwable throwable) {
                        // Only code 200 counts as success; any other code rejects with that number
                        // as the error code string, e.g. 302 becomes "302".
                        if (code == 200) {
                            promise.resolve(null);
                        } else {
                            promise.reject(code + "", "NIM Login error");
                        }
                    }
                });
    }

    @ReactMethod
    public void logout() {
        // Takes no promise, and the stored account is cleared before the SDK logout call is made.
        PreferencesUtils.removeAttr("nimAccount");
        Log.i(TAG, "logout");
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Picks the app key from the "environment" preference: "test" and "prerelease" map to their
     * own keys, while "release", an empty or missing value, or any other string such as "staging"
     * falls back to the release key.
     */
    private String getNIMAppKey() {
        String appKey = "YOUR_NIM_APP_KEY_RELEASE";
        String env = PreferencesUtils.getAttrString("environment", "");
        switch (env) {
            case "test":
                appKey = "YOUR_NIM_APP_KEY_TEST";
                break;
            case "prerelease":
                appKey = "YOUR_NIM_APP_KEY_PRERELEASE";
                break;
            case "release":
                appKey = "YOUR_NIM_APP_KEY_RELEASE";
                break;
            default:
                break;
        }
        return appKey;
    }

    @ReactMethod
    public void sendTextMessage(
            String sessionId,
            String content,
            String sessionTypeStr,
            String localExt,
            String remoteExt,
            Promise promise) {
        // Throws IllegalArgumentException for a name that is not a SessionTypeEnum constant, and
        // NullPointerException for null, before anything is built; nothing here catches it, so the
        // promise is not settled.
        SessionTypeEnum sessionType = SessionTypeEnum.valueOf(sessionTypeStr);
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, content);

        // Each extension is parsed on its own; a parse failure only prints the trace and leaves
        // that extension unset, and the message is still sent.
        try {
            message.setLocalExtension(JSONUtils.jsonToMap(localExt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            message.setRemoteExtension(JSONUtils.jsonToMap(remoteExt));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // resend=false, because this is a newly built message.
        sendMessage(message, false, promise);
    }

    @ReactMethod
    public void resendMessage(String messageId, Promise promise) {
        // An empty id or the literal string "null" skips the lookup and falls through to the
        // rejection below.
        if (!TextUtils.isEmpty(messageId) && !TextUtils.equals(messageId, "null")) {
            List<String> uuids = new ArrayList<>();
            uuids.add(messageId);
            // Blocking lookup by UUID on the calling thread; a single id gives at most the first
            // entry to use.
            List<IMMessage> messageList = NIMClient.getService(MsgService.class)
                    .queryMessageListByUuidBlock(uuids);
            if (messageList != null && !messageList.isEmpty() && messageList.get(0) != null) {
                // Passing resend=true hands the stored message back to the SDK instead of building
                // a new one.
                sendMessage(messageList.get(0), true, promise);
                return;
            }
        }
        promise.reject("resendMessage", "no stored message with id " + messageId);
    }

    @ReactMethod
    public void sendImageMessage(
            String sessionId,
            String filePath,
            String sessionTypeStr,
            String localExt,
            String remoteExt,
            Promise promise) {
        // 压缩图片
        String path = filePath;
        if (filePath.startsWith("file://")) {
            path = filePath.substring(6);
        }
        File file = new File(path);
        File compressedImage = null;
        // Scales the image to fit within 480x640 at quality 75 and returns the compressed copy as
        // another File.
        try {
            compressedImage = new Compressor(mReactContext)
                    .setMaxWidth(480)
                    .setMaxHeight(640)
                    .setQuality(75)
                    .compressToFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If compression threw or produced no file, the original image is sent uncompressed.
        File finalFile = file;
        if (compressedImage != null && compressedImage.exists()) {
            finalFile = compressedImage;
        }

        SessionTypeEnum sessionType = SessionTypeEnum.valueOf(sessionTypeStr);
        IMMessage message = MessageBuilder.createImageMessage(
                sessionId,
                sessionType,
                finalFile,
                null);

        try {
            message.setLocalExtension(JSONUtils.jsonToMap(localExt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            message.setRemoteExtension(JSONUtils.jsonToMap(remoteExt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(message, false, promise);
    }

    @ReactMethod
    public void sendBoardmMessage(String sessionId, SessionTypeEnum sessionType, String boardInfo) {
    }

    @ReactMethod
    public void sendItemMessage(String sessionId, SessionTypeEnum sessionType, String itemInfo) {
    }

    @ReactMethod
    public void sendProjectmMessage(String sessionId, SessionTypeEnum sessionType, String projectInfo) {
    }

    @ReactMethod
    public void sendCustomMessage(String sessionId, SessionTypeEnum sessionType, File file) {
    }


    /**
     * Shared by sendTextMessage, sendImageMessage and resendMessage. The promise resolves right
     * after the send is queued, with the message as serialized at that moment, before the SDK
     * reports success or failure; those outcomes are only logged here, and JS can follow the
     * delivery status through the nimMessageStateUpdate events from NIMReactObserverModule.
     */
    public void sendMessage(IMMessage message, boolean resend, final Promise promise) {
        NIMClient.getService(MsgService.class).sendMessage(message, resend)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Log.d(TAG, "send success");
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(TAG, "send failed: " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.d(TAG, "exception" + exception.getMessage());
                    }
                });

        // Resolves as a JSON string, not a map, so JS must parse it; its messageId is the UUID
        // that resendMessage and queryHistoryMessages accept.
        promise.resolve(NIMUtils.IMMessageToJsonObject(message).toString());
    }

    @ReactMethod
    public void queryRecentSessions(final Promise promise) {

        // Resolves with a JSON array string of recent contacts; a non-200 code or a null list
        // rejects with the code as a string plus the SDK's throwable.
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        if (code == 200 && recents != null) {
                            String contactsJsonStr = NIMUtils.recentContactListToJson(recents);
                            promise.resolve(contactsJsonStr);
                        } else {
                            promise.reject(code + "", e);
                        }
                    }
                });
    }

    @ReactMethod
    public void queryHistoryMessages(
            String sessionId,
            String messageId,
            String sessionTypeStr,
            int limit,
            boolean persist,
            final Promise promise) {

        SessionTypeEnum sessionType = SessionTypeEnum.valueOf(sessionTypeStr);
        // Default anchor when no message id is given: an empty message in this session with time
        // 0.
        IMMessage anchorMessage = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        // With an id, the anchor is the stored message; if none is found the promise rejects
        // before any server call, with the reason in the code slot and an empty message.
        if (!TextUtils.isEmpty(messageId) && !TextUtils.equals(messageId, "null")) {
            List<String> uuids = new ArrayList<>();
            uuids.add(messageId);
            List<IMMessage> messageList = NIMClient.getService(MsgService.class)
                    .queryMessageListByUuidBlock(uuids);
            if (messageList == null || messageList.isEmpty() || messageList.get(0) == null) {
                promise.reject("queryMessageListByUuidBlock get a null list", "");
                return;
            }
            anchorMessage = messageList.get(0);
        }
        // Pulls up to limit messages relative to the anchor; persist is passed through unchanged
        // to the SDK.
        NIMClient.getService(MsgService.class)
                .pullMessageHistory(anchorMessage, limit, persist).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable e) {
                // Success needs both code 200 and no throwable; otherwise the code is rejected as
                // a string.
                if (code == 200 && e == null) {
                    String messagesJsonStr = NIMUtils.IMMessageListToJson(messages);
                    promise.resolve(messagesJsonStr);
                } else {
                    promise.reject("" + code, e);
                }
            }
        });
    }

    @ReactMethod
    public void getTotalUnreadCount(final Promise promise) {
        // Synchronous SDK read, resolved as a plain number rather than a JSON string.
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        promise.resolve(unreadNum);
    }

    /**
     * 设置当前聊天的账号
     */
    @ReactMethod
    public void setChattingAccount(String account, String sessionTypeStr, final Promise promise) {
        // A null account removes the stored value instead of saving null, and the SDK still
        // receives the null account below.
        if (account == null) {
            PreferencesUtils.removeAttr("chattingAccount");
        } else {
            PreferencesUtils.setAttr("chattingAccount", account);
        }

        // Parsed after the preference write, so an invalid session type name throws with the
        // preference already changed and the SDK not told.
        SessionTypeEnum sessionType = SessionTypeEnum.valueOf(sessionTypeStr);
        NIMClient.getService(MsgService.class)
                .setChattingAccount(account, sessionType);
        // Resolves with no value once the SDK setter returns.
        promise.resolve(null);
    }

}
