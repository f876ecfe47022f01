/*
 * Runs on the UI thread once a download queue ends. Unless the activity's cancelled flag is set,
 * it shows a finishing dialog whose text the failed flag picks, then refreshes the list adapter.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import ir.drararia.SmartNahjAlbalaghe.R;

import app.common.AppUtils;

class CompletionNotifier implements Runnable {

    final DownloadProgressListener listener;

    CompletionNotifier(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.activity.cancelled)
            AppUtils.showMessageDialogAndFinish(listener.hostActivity, listener.hostActivity.getString(listener.activity.failed ? R.string.دانلود_ناموفق : R.string.دانلود_موفق), false);

        // This runs even after a cancel, so the rows are redrawn against the files saved so far.
        listener.activity.adapter.notifyDataSetChanged();
    }
}
