/*
 * Ends a queued download on the UI thread: it shows a success or failure message unless the run
 * was cancelled, then refreshes the list.
 */
package app.doa.download;

import app.common.AppUtils;

import ir.drararia.SmartNahjAlbalaghe.R;

class DownloadFinishRunnable implements Runnable {
    final DoaDownloadListener listener;

    DownloadFinishRunnable(DoaDownloadListener listener) {
        this.listener = listener;
    }

    public void run() {
        // A cancelled run ends quietly; otherwise the failed flag chooses between the two resource
        // messages.
        if (!listener.adapter.cancelled) {
            AppUtils.showMessageDialogAndFinish(listener.activity, listener.activity.getString(listener.adapter.failed ? R.string.دانلود_ناموفق : R.string.دانلود_موفق), false);
        }
        // Runs even when cancelled, so rows redraw and icons of files that finished switch to the
        // enabled image.
        listener.adapter.notifyDataSetChanged();
    }
}
