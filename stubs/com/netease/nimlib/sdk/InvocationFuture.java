// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk;

/**
 * The answer of an asynchronous call. The outcome is handed to the callback on the main looper,
 * whether it is known before or after setCallback.
 */
public class InvocationFuture<T> {

    private RequestCallback<T> mCallback;
    private boolean mDone;
    private int mCode;
    private T mResult;

    public void setCallback(RequestCallback<T> callback) {
        mCallback = callback;
        deliver();
    }

    /** Called by the stand-in when the call has an outcome: 200 with a result, or a failure code. */
    public void complete(int code, T result) {
        mDone = true;
        mCode = code;
        mResult = result;
        deliver();
    }

    private void deliver() {
        if (!mDone || mCallback == null) {
            return;
        }
        final RequestCallback<T> callback = mCallback;
        mCallback = null;
        NIMClient.runOnMain(() -> {
            if (mCode == 200) {
                callback.onSuccess(mResult);
            } else {
                callback.onFailed(mCode);
            }
        });
    }
}
