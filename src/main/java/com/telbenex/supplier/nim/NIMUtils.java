/*
 * Serializes NIM SDK recent contacts and messages into org.json objects and array strings for the
 * React Native bridge, used both for promise results in NIMReactModule and for events in
 * NIMReactObserverModule. Each list method runs every element through the matching single-object
 * method and returns the array's string form, keeping list order. Enum fields are written as the
 * results of their getValue(), extension maps as nested JSON objects and attachments as the string
 * from toJson(false). The single-object methods do not pass JSONException on to the caller: they
 * log it and return whatever fields were put before the failure.
 */
package com.telbenex.supplier.nim;

import android.util.Log;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NIMUtils {
    /**
     * RecentContact to JSON
     */
    public static JSONObject recentContactToJsonObject(RecentContact recentContact) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", recentContact.getContactId());
            jsonObject.put("fromAccount", recentContact.getFromAccount());
            jsonObject.put("fromNick", recentContact.getFromNick());

            jsonObject.put("sessionType", recentContact.getSessionType().getValue());
            jsonObject.put("recentMessageId", recentContact.getRecentMessageId());
            jsonObject.put("messageType", recentContact.getMsgType().getValue());
            jsonObject.put("messageStatus", recentContact.getMsgStatus().getValue());
            jsonObject.put("unreadCount", recentContact.getUnreadCount());
            jsonObject.put("recentMessageContent", recentContact.getContent());
            jsonObject.put("recentMessageTime", recentContact.getTime());
            jsonObject.put("tag", recentContact.getTag());

            // attachment
            if (recentContact.getAttachment() != null) {
                jsonObject.put("attachment", recentContact.getAttachment().toJson(false));
            }

            // extension
            if (recentContact.getExtension() != null) {
                // All puts share one try, so a failure here or earlier skips every later key and
                // leaves a partial object.
                jsonObject.put("extension", new JSONObject(recentContact.getExtension()));
            }

        } catch (JSONException e) {
            Log.w("NIMUtils", "recentContactToJson Error!");
        }
        return jsonObject;
    }
    public static String recentContactListToJson(List<RecentContact> recentContacts) {
        JSONArray jsonArray = new JSONArray();
        for (RecentContact recentContact : recentContacts) {
            jsonArray.put(recentContactToJsonObject(recentContact));
        }
        return jsonArray.toString();
    }

    /**
     * Message to JSON
     */
    public static JSONObject IMMessageToJsonObject(IMMessage message) {
        JSONObject jsonObject = new JSONObject();
        try {
            // messageId carries the SDK UUID, the id that resendMessage and queryHistoryMessages
            // look messages up by.
            jsonObject.put("messageId", message.getUuid());
            jsonObject.put("sessionId", message.getSessionId());
            jsonObject.put("sessionType", message.getSessionType().getValue());
            jsonObject.put("type", message.getMsgType().getValue());
            jsonObject.put("status", message.getStatus().getValue());
            jsonObject.put("direct", message.getDirect().getValue());

            jsonObject.put("content", message.getContent());
            jsonObject.put("time", message.getTime());

            jsonObject.put("fromAccount", message.getFromAccount());

            // 扩展字段
            if (message.getLocalExtension() != null) {
                jsonObject.put("localExt", new JSONObject(message.getLocalExtension()));
            }
            if (message.getRemoteExtension() != null) {
                jsonObject.put("remoteExt", new JSONObject(message.getRemoteExtension()));
            }

            // attachStatus is written for every message, even when there is no attachment below.
            jsonObject.put("attachStatus", message.getAttachStatus().getValue());
            if (message.getAttachment() != null) {
                jsonObject.put("attachment", message.getAttachment().toJson(false));
            }

            if (message.getFromNick() != null) {
                jsonObject.put("fromNick", message.getFromNick());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("NIMUtils", "IMMessageToJson Error!");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.w("NIMUtils", "get An NPE Error!");
        }
        return jsonObject;
    }
    /**
     * Serializes each message independently, so a message that fails partway still fills its slot
     * with a partial object and the rest of the array is kept.
     */
    public static String IMMessageListToJson(List<IMMessage> messages) {
        JSONArray jsonArray = new JSONArray();
        for (IMMessage message : messages) {
            jsonArray.put(IMMessageToJsonObject(message));
        }
        return jsonArray.toString();
    }

}
