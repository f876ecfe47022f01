/*
 * Updates the dialog text on the UI thread with which queued file is downloading, and cancels the
 * current downloader once the adapter is marked cancelled.
 */
package app.doa.download;

import ir.drararia.SmartNahjAlbalaghe.R;

class ProgressUpdateRunnable implements Runnable {
    final DoaDownloadListener listener;

    ProgressUpdateRunnable(DoaDownloadListener listener) {
        this.listener = listener;
    }

    public void run() {
        // currentIndex is zero-based, so adding 1 makes the second of two files read as 2 of 2.
        listener.progressDialog.setMessage(listener.activity.getString(R.string.درحال_دانلود_آیه_از) + (listener.adapter.currentIndex + 1) + listener.activity.getString(R.string.از) + listener.adapter.totalFiles);
        // Cancellation thus takes effect at the next progress report of the file being downloaded.
        if (listener.adapter.cancelled) {
            listener.adapter.downloader.cancel();
        }
    }
}
