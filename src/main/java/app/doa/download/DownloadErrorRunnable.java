/*
 * Ends a queued download after an error: it closes the listener's dialog and shows the
 * downloader's message in a dialog.
 */
package app.doa.download;

import app.common.AppUtils;

class DownloadErrorRunnable implements Runnable {
    final DoaDownloadListener listener;
    final String message;

    DownloadErrorRunnable(DoaDownloadListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    public void run() {
        listener.progressDialog.dismiss();
        // The message is the text FileDownloader passed to onError.
        AppUtils.showMessageDialogAndFinish(listener.activity, message, false);
    }
}
