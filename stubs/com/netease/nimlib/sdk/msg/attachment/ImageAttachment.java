// Stand-in for the NetEase NIM SDK (see NIMClient): the attachment of an image message, the file
// it was built from.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageAttachment implements MsgAttachment {

    private final File file;
    private final String displayName;

    public ImageAttachment(File file, String displayName) {
        this.file = file;
        this.displayName = displayName != null ? displayName : file.getName();
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject()
                    .put("path", file.getAbsolutePath())
                    .put("size", file.length())
                    .put("name", displayName)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
