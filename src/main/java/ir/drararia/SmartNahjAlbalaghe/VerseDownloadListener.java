/*
 * Receives FileDownloader callbacks for one playback request and forwards them to PageActivity. It
 * carries the seek time computed by playVerse through to playFile. Completion, errors and the
 * progress text are posted to the UI thread through small Runnable classes.
 */
package ir.drararia.SmartNahjAlbalaghe;

import java.io.File;

import app.audio.FileDownloader;
import app.common.AppUtils;

class VerseDownloadListener implements FileDownloader.DownloadListener {

    final PageActivity activity;
    final int seekTime;


    VerseDownloadListener(PageActivity activity, int seekTime) {
        this.activity = activity;
        this.seekTime = seekTime;
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(new DownloadErrorNotifier(this, message));
    }

    @Override
    public void onComplete(int type, File outputFile) {
        activity
                .runOnUiThread(new DownloadFinishedHandler(this, outputFile));
    }

    @Override
    public void onProgress(long fileSize, long downloadedBytes) {
        int bytesPerMB = 1024 * 1024; // 1 Megabyte
        double downloadedMB = AppUtils.roundTo((double) downloadedBytes / bytesPerMB, 1);
        double fileSizeMB = AppUtils.roundTo((double) fileSize / bytesPerMB, 1);
        // Example: 3,670,016 of 7,340,032 bytes gives 50 percent and a message of 3.5MB of 7.0MB.
        int percent = (int) (downloadedBytes * 100 / fileSize);
        activity.downloadDialog.setProgress(percent);
        activity.runOnUiThread(new DownloadProgressUpdater(this, downloadedMB, fileSizeMB));
    }

    @Override
    public void onStart() {
        activity.downloadDialog.show();
    }

}
