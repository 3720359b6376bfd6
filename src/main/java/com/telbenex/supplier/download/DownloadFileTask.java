/*
 * Fetches one URL with a blocking OkHttp call on whatever thread runs it, streams the body into
 * the given file and reports the outcome to an optional listener on the main thread. Success is
 * reported only for a 2xx response whose body has been fully copied. A non-2xx response or any
 * IOException leads to onDownloadFailed instead.
 */
package com.telbenex.supplier.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 *
 * 使用OkHttp库进行下载文件<br>
 */
public class DownloadFileTask implements Runnable{

    private OkHttpClient mOkHttpClient;
    private String mDownloadUrl;
    private File mSavedFile;

    private OnDownloadingListener mOnDownloadingListener;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though run()
     * executes on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadFileTask(OkHttpClient okHttpClient, String downloadUrl, File savedFile, OnDownloadingListener onDownloadingListener) {
        this.mOkHttpClient = okHttpClient;
        this.mDownloadUrl = downloadUrl;
        this.mSavedFile = savedFile;
        this.mOnDownloadingListener = onDownloadingListener;
    }

    @Override
    public void run() {
        Request request = new Request.Builder().url(mDownloadUrl).build();

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // execute() blocks until the response arrives, so run() must not be called on the main
            // thread.
            final Response resp = mOkHttpClient.newCall(request).execute();
            if (resp.isSuccessful()) {
                ResponseBody body = resp.body();
                is = body.byteStream();

                fos = new FileOutputStream(mSavedFile);
                // Copies in 2 KB chunks. read returns -1 at end of stream, and only the len bytes
                // actually read are written each time.
                byte[] buff = new byte[2048];
                int len ;

                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }

                if (mOnDownloadingListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnDownloadingListener.onDownloadSucceed(mSavedFile);
                        }
                    });
                }


            }else {
                // The failure message is the Response's toString(), which carries the protocol,
                // code, message and URL, not the body.
                resp.close();
                if (mOnDownloadingListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnDownloadingListener.onDownloadFailed(resp.toString());
                        }
                    });
                }
            }

        } catch (final IOException e) {
            e.printStackTrace();
            if (mOnDownloadingListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnDownloadingListener.onDownloadFailed(e.getMessage());
                    }
                });
            }
        }finally {
            // Both streams are closed here whether the copy succeeded or failed. Each is still
            // null if the failure came before it was opened.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
