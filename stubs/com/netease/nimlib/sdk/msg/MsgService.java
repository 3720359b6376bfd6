// Stand-in for the NetEase NIM SDK (see NIMClient): the messages of this client and of the server
// are one store in memory.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {

    public static final String MSG_CHATTING_ACCOUNT_NONE = "none";

    /** The send failed because nobody is logged in. */
    public static final int CODE_NOT_LOGGED_IN = 1000;

    private static final Comparator<IMMessage> NEWEST_FIRST =
            (a, b) -> Long.compare(b.getTime(), a.getTime());

    private final Map<String, IMMessage> mMessages = new LinkedHashMap<>();
    private final Map<String, Integer> mUnread = new HashMap<>();
    private String mChattingSession;
    private MsgAttachmentParser mAttachmentParser;
    private long mLastTime;

    /**
     * The resend flag is ignored in this stub, whereas the NIM SDK uses it to mark a message being
     * sent again.
     */
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final LoginInfo login = NIMClient.getService(AuthService.class).getLoginInfo();
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.sending);
        message.setFromAccount(login == null ? null : login.getAccount());
        message.setTime(nextTime());
        mMessages.put(message.getUuid(), message);
        final InvocationFuture<Void> future = new InvocationFuture<>();
        NIMClient.runOnMain(() -> {
            boolean sent = login != null;
            message.setStatus(sent ? MsgStatusEnum.success : MsgStatusEnum.fail);
            if (sent && message.getAttachment() != null) {
                message.setAttachStatus(AttachStatusEnum.transferred);
            }
            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            observe.notifyStatus(message);
            observe.notifyRecentContact(Collections.singletonList(contactOf(sessionKey(message))));
            future.complete(sent ? 200 : CODE_NOT_LOGGED_IN, null);
        });
        return future;
    }

    /** The stored messages among the uuids asked; an unknown uuid adds nothing. */
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> messages = new ArrayList<>();
        for (String uuid : uuids) {
            if (mMessages.containsKey(uuid)) {
                messages.add(mMessages.get(uuid));
            }
        }
        return messages;
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Set<String> sessions = new LinkedHashSet<>();
        for (IMMessage message : mMessages.values()) {
            sessions.add(sessionKey(message));
        }
        List<RecentContact> contacts = new ArrayList<>();
        for (String session : sessions) {
            contacts.add(contactOf(session));
        }
        Collections.sort(contacts, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        InvocationFuture<List<RecentContact>> future = new InvocationFuture<>();
        future.complete(200, contacts);
        return future;
    }

    /** The anchor's session, older than the anchor (all when its time is 0), newest first. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        List<IMMessage> history = new ArrayList<>();
        for (IMMessage message : mMessages.values()) {
            if (sessionKey(message).equals(sessionKey(anchor))
                    && (anchor.getTime() == 0 || message.getTime() < anchor.getTime())) {
                history.add(message);
            }
        }
        Collections.sort(history, NEWEST_FIRST);
        InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
        future.complete(200, new ArrayList<>(history.subList(0, Math.min(limit, history.size()))));
        return future;
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (int count : mUnread.values()) {
            total += count;
        }
        return total;
    }

    /** The chatting session is read, and what arrives in it while chatting does not count as unread. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        if (account == null || MSG_CHATTING_ACCOUNT_NONE.equals(account)) {
            mChattingSession = null;
        } else {
            mChattingSession = sessionKey(account, sessionType);
            mUnread.remove(mChattingSession);
        }
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        mAttachmentParser = parser;
    }

    /**
     * The server's part: delivers a P2P message from another account to the logged-in one, text,
     * or custom when attachJson is given (turned into the attachment by the registered parser).
     */
    public void deliver(final String fromAccount, final String text, final String attachJson) {
        if (NIMClient.getService(AuthService.class).getLoginInfo() == null) {
            throw new IllegalStateException("nobody is logged in to receive the message");
        }
        final IMMessage message = new IMMessage(fromAccount, SessionTypeEnum.P2P,
                attachJson == null ? MsgTypeEnum.text : MsgTypeEnum.custom, text,
                attachJson == null ? null : mAttachmentParser.parse(attachJson), nextTime());
        message.setDirect(MsgDirectionEnum.In);
        message.setFromAccount(fromAccount);
        String key = sessionKey(message);
        boolean chatting = key.equals(mChattingSession);
        message.setStatus(chatting ? MsgStatusEnum.read : MsgStatusEnum.unread);
        mMessages.put(message.getUuid(), message);
        if (!chatting) {
            Integer unread = mUnread.get(key);
            mUnread.put(key, unread == null ? 1 : unread + 1);
        }
        final RecentContact contact = contactOf(key);
        NIMClient.runOnMain(() -> {
            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            observe.notifyReceive(Collections.singletonList(message));
            observe.notifyRecentContact(Collections.singletonList(contact));
        });
    }

    private RecentContact contactOf(String key) {
        IMMessage latest = null;
        for (IMMessage message : mMessages.values()) {
            if (sessionKey(message).equals(key) && (latest == null || latest.getTime() <= message.getTime())) {
                latest = message;
            }
        }
        Integer unread = mUnread.get(key);
        return new RecentContact(latest, unread == null ? 0 : unread);
    }

    /** Times only grow, so that "older than" is strict between any two messages. */
    private long nextTime() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private static String sessionKey(IMMessage message) {
        return sessionKey(message.getSessionId(), message.getSessionType());
    }

    private static String sessionKey(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }
}
