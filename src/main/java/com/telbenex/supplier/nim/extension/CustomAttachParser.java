/*
 * Parses the JSON text of a custom message attachment into a DefaultCustomAttachment, and turns
 * outgoing attachment data back into JSON text.
 */
package com.telbenex.supplier.nim.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制的消息附件解析器
 *
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            attachment = new DefaultCustomAttachment();
            JSONObject jsonObject = new JSONObject(json);
            attachment.fromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On malformed JSON the attachment is still returned, but fromJson has not run on it.
        return attachment;
    }

    public static String packData(JSONObject data) {
        return data.toString();
    }

}
