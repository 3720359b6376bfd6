/*
 * Callback pair through which a download reports either the saved file or an error message.
 */
package com.telbenex.supplier.download;

import java.io.File;

public interface OnDownloadingListener {
    void onDownloadSucceed(File outFile);

    void onDownloadFailed(String errorMsg);
}
