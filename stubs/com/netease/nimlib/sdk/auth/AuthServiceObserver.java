// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {

    private final List<Observer<LoginSyncStatus>> mSyncObservers = new ArrayList<>();

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        if (register) {
            mSyncObservers.add(observer);
        } else {
            mSyncObservers.remove(observer);
        }
    }

    void notifySyncStatus(LoginSyncStatus status) {
        for (Observer<LoginSyncStatus> observer : new ArrayList<>(mSyncObservers)) {
            observer.onEvent(status);
        }
    }
}
