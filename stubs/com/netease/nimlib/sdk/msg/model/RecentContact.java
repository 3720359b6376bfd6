// Stand-in for the NetEase NIM SDK (see NIMClient): one session, seen through its latest message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

/**
 * Wraps one message and a fixed unread count; other getters, save tag and extension, read the
 * message live, so its later changes show through.
 */
public class RecentContact {

    private final IMMessage recent;
    private final int unreadCount;

    public RecentContact(IMMessage recent, int unreadCount) {
        this.recent = recent;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return recent.getSessionId();
    }

    public String getFromAccount() {
        return recent.getFromAccount();
    }

    public String getFromNick() {
        return recent.getFromNick();
    }

    public SessionTypeEnum getSessionType() {
        return recent.getSessionType();
    }

    public String getRecentMessageId() {
        return recent.getUuid();
    }

    public MsgTypeEnum getMsgType() {
        return recent.getMsgType();
    }

    public MsgStatusEnum getMsgStatus() {
        return recent.getStatus();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getContent() {
        return recent.getContent();
    }

    public long getTime() {
        return recent.getTime();
    }

    public MsgAttachment getAttachment() {
        return recent.getAttachment();
    }

    /** The stand-in keeps no tags on sessions. */
    public long getTag() {
        return 0;
    }

    /** The stand-in keeps no extension on sessions. */
    public Map<String, Object> getExtension() {
        return null;
    }
}
