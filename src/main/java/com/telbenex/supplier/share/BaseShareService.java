/*
 * Base for share services: doShare forwards straight to the subclass's onShare, and doInBackground
 * starts a new thread for each runnable, with no pooling or ordering between them.
 */
package com.telbenex.supplier.share;

import android.content.Context;

abstract class BaseShareService implements IShare {

    protected Context mContext;

    BaseShareService(Context context) {
        mContext = context;
    }

    @Override
    public void doShare(ShareData shareData) {
        onShare(shareData);
    }

    protected abstract void onShare(ShareData shareData);

    /** 在后台线程执行 */
    protected void doInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
