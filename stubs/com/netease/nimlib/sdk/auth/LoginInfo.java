// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private final String account;
    private final String token;
    private final String appKey;

    public LoginInfo(String account, String token, String appKey) {
        this.account = account;
        this.token = token;
        this.appKey = appKey;
    }

    public String getAccount() {
        return account;
    }

    public String getAppKey() {
        return appKey;
    }

    boolean hasCredentials() {
        return account != null && !account.isEmpty() && token != null && !token.isEmpty();
    }
}
