/*
 * Base for NIM attachments: subclasses take their state from a JSON object and still implement
 * MsgAttachment's toJson.
 */
package com.telbenex.supplier.nim.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件，由CustomAttachParser从JSON填充
 */
public abstract class CustomAttachment implements MsgAttachment {

    public abstract void fromJson(JSONObject data);
}
