/*
 * Download callback base whose three hooks do nothing unless a subclass overrides them.
 */
package com.quarelor.app.hybridapp.listener;

import com.quarelor.app.hybridapp.model.FileItem;

public abstract class DownloadCallback {
    public void cancelDownload() {
    }

    public void downloadFail(FileItem item) {
    }

    public void downloadFinish(FileItem item) {
    }
}
