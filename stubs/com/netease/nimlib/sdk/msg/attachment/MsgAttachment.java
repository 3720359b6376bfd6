// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
