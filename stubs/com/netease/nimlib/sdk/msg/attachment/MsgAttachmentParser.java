// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
