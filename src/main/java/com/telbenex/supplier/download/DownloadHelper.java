/*
 * Downloads an update package from a URL and hands it to the package installer. startDownload
 * shows a toast, then for a non-empty URL tries the system DownloadManager when external storage
 * is available. If storage is unavailable or enqueuing throws, it falls back to downloadBase. That
 * method installs an existing file at the target path directly, or else runs a DownloadFileTask on
 * a new thread and installs on success. Both paths save to the file named by getSaveTarget. The
 * DownloadManager path only enqueues the request.
 */
package com.telbenex.supplier.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbenex.supplier.R;
import com.telbenex.supplier.util.StorageUtils;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 文件保存位置
 *     content        context.getFilesDir
 *     external       Environment.getExternalStorageDirectory
 */
public final class DownloadHelper {



    public static void startDownload(Context context, String fileUrl) {
        Toast.makeText(context ,R.string.upgrade_download_start, Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(fileUrl)) {
            // Only the application context is passed on, which is why installApk adds
            // FLAG_ACTIVITY_NEW_TASK when it starts the installer.
            download(context.getApplicationContext(), fileUrl);
        }
    }

    private static void download(Context context, String fileUrl) {
        boolean succeed = false;
        if (StorageUtils.isExternalStorageAvailable()) {
            try {
                // Any exception thrown while enqueuing is swallowed, leaving succeed false so the
                // OkHttp fallback runs.
                enqueueDownloadManager(context, fileUrl);
                succeed = true;
            } catch (Exception ignored) {
            }
        }
        if (!succeed) {
            downloadBase(context, fileUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void enqueueDownloadManager(Context context, String fileUrl) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        request.setDestinationUri(Uri.fromFile(getSaveTarget(context, fileUrl)));
        downloadManager.enqueue(request);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static File getSaveTarget(Context context, String fileUrl) {
        // Defaults to app-private internal storage. The external storage root is used only when it
        // is mounted and, from Android 6.0 on, only when WRITE_EXTERNAL_STORAGE has been granted
        // at runtime.
        File path = context.getFilesDir();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int write = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (write == PackageManager.PERMISSION_GRANTED) {
                if (StorageUtils.isExternalStorageAvailable()) {
                    path = Environment.getExternalStorageDirectory();
                }
            }
        }else {
            if (StorageUtils.isExternalStorageAvailable()) {
                path = Environment.getExternalStorageDirectory();
            }
        }

        // Takes everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // URL is kept, while a URL ending in "/" gives an empty name.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        // For a URL ending in /app.apk the result is "<app label>-app.apk-<millis>.apk". An empty
        // name gives "<app label>-<millis>.apk".
        if (TextUtils.isEmpty(fileName)) {
            fileName = context.getString(context.getApplicationInfo().labelRes) + "-" + System.currentTimeMillis() + ".apk";
        }else {
            fileName = context.getString(context.getApplicationInfo().labelRes) + "-" + fileName + "-" + System.currentTimeMillis() + ".apk";
        }
        return new File(path, fileName);
    }

    private static void downloadBase(final Context context, String fileUrl) {
        File fileSavePath = getSaveTarget(context, fileUrl);
        // The name includes System.currentTimeMillis(), so this only finds a file created earlier
        // under that exact name.
        if (fileSavePath.exists()) {
            //直接安装
            installApk(context, Uri.fromFile(fileSavePath));
        }else {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            // DownloadFileTask posts these callbacks to the main looper, so the toast and the
            // installer start are issued from the UI thread.
            DownloadFileTask task = new DownloadFileTask(okHttpClient, fileUrl, fileSavePath, new OnDownloadingListener() {
                @Override
                public void onDownloadSucceed(File outFile) {
                    if (outFile.exists()) {
                        installApk(context, Uri.fromFile(outFile));
                    }
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    Toast.makeText(context ,R.string.upgrade_download_fail, Toast.LENGTH_SHORT).show();
                }
            });
            // A plain thread keeps the blocking OkHttp call off the caller's thread, and no
            // reference to it is kept.
            new Thread(task).start();
        }
    }



    private static void installApk(Context context, Uri path) {
        // Only paths ending in .apk start the installer, and other paths are ignored without
        // notice. getSaveTarget always appends .apk, so its files pass this check.
        if (path.getPath().endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0, file Uris cannot be shared with other apps. The file is
                // therefore wrapped in a content Uri from the FileProvider with this authority,
                // which must match the provider declared for the app, and read permission is
                // granted to the installer.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                path = FileProvider.getUriForFile(context, "com.telbenex.supplier.fileProvider", new File(path.getPath()));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

}
