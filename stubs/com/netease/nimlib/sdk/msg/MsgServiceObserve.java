// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps three observer lists, adding or removing an observer by the flag; package-private notify
 * methods call every observer registered when called, over a copy of the list.
 */
public class MsgServiceObserve {

    private final List<Observer<List<IMMessage>>> mReceiveObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> mRecentContactObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> mStatusObservers = new ArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        update(mReceiveObservers, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        update(mRecentContactObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        update(mStatusObservers, observer, register);
    }

    void notifyReceive(List<IMMessage> messages) {
        notify(mReceiveObservers, messages);
    }

    void notifyRecentContact(List<RecentContact> contacts) {
        notify(mRecentContactObservers, contacts);
    }

    void notifyStatus(IMMessage message) {
        notify(mStatusObservers, message);
    }

    private static <T> void update(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }
}
