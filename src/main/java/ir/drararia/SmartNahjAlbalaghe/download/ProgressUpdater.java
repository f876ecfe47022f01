/*
 * Posted on each progress callback. It shows a 1-based position, e.g. index 0 of 5 gives 1 and 5,
 * and cancels the running downloader once the cancelled flag is set.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import ir.drararia.SmartNahjAlbalaghe.R;

class ProgressUpdater implements Runnable {

    final DownloadProgressListener listener;

    ProgressUpdater(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.setMessage(listener.hostActivity.getString(R.string.درحال_دانلود_آیه_از) + (listener.activity.currentIndex + 1) + listener.hostActivity.getString(R.string.از) + listener.activity.totalCount);

        if (listener.activity.cancelled)
            listener.downloader.cancel();
    }
}
