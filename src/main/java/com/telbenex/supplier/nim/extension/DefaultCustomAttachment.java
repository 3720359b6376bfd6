/*
 * Keeps the whole JSON object given to fromJson and hands it back through
 * CustomAttachParser.packData when NIM asks for JSON; before fromJson it holds an empty object.
 */
package com.telbenex.supplier.nim.extension;

import org.json.JSONObject;

/**
 * 未细分类型的自定义附件，原样保存解析到的JSON
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject data = new JSONObject();

    @Override
    public void fromJson(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(data);
    }
}
