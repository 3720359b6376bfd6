// Stand-in for the NetEase NIM SDK (see NIMClient): the server accepts any non-empty account and
// token, whatever the app key.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

public class AuthService {

    /** The server's answer when the account or the token is missing. */
    public static final int CODE_BAD_CREDENTIALS = 302;

    private LoginInfo mLoginInfo;

    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final InvocationFuture<LoginInfo> future = new InvocationFuture<>();
        NIMClient.runOnMain(() -> {
            if (!info.hasCredentials()) {
                future.complete(CODE_BAD_CREDENTIALS, null);
                return;
            }
            mLoginInfo = info;
            AuthServiceObserver observer = NIMClient.getService(AuthServiceObserver.class);
            observer.notifySyncStatus(LoginSyncStatus.BEGIN_SYNC);
            future.complete(200, info);
            observer.notifySyncStatus(LoginSyncStatus.SYNC_COMPLETED);
        });
        return future;
    }

    public void logout() {
        mLoginInfo = null;
    }

    /** The session the server holds for this client, or null when nobody is logged in. */
    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }
}
