// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
