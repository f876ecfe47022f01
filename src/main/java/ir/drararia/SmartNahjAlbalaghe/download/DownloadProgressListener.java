/*
 * Handles FileDownloader callbacks for one file of the activity's queue, with a new instance for
 * each file, all sharing the same activity, dialog and queue list. onComplete advances the shared
 * index and either starts the next file or dismisses the dialog and posts CompletionNotifier.
 * onProgress sets the percentage and posts ProgressUpdater, and onError posts ErrorNotifier, all
 * run on the host's UI thread.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import android.app.Activity;
import android.app.ProgressDialog;

import ir.drararia.SmartNahjAlbalaghe.G;

import app.audio.FileDownloader;

import java.io.File;
import java.util.ArrayList;

class DownloadProgressListener implements FileDownloader.DownloadListener {

    final DownloadListMadahActivity activity;
    final Activity hostActivity;
    final ProgressDialog dialog;
    final FileDownloader downloader;
    final ArrayList files;

    DownloadProgressListener(DownloadListMadahActivity activity, ProgressDialog progressDialog, Activity hostActivity, FileDownloader downloader, ArrayList files) {
        this.activity = activity;
        this.dialog = progressDialog;
        this.hostActivity = hostActivity;
        this.downloader = downloader;
        this.files = files;
    }

    @Override
    public void onError(String message) {
        hostActivity.runOnUiThread(new ErrorNotifier(this, message));
    }

    @Override
    public void onComplete(int downloadId, File resultFile) {
        // The index is incremented before the check, so after file 3 of 3 it becomes 3, equals
        // totalCount and ends the chain.
        activity.currentIndex++;

        if (activity.currentIndex < activity.totalCount && !activity.cancelled) {
            activity.downloadNext(hostActivity, dialog, G.baseUrl, files);
        } else {
            dialog.dismiss();

            hostActivity.runOnUiThread(new CompletionNotifier(this));
        }
    }

    @Override
    public void onProgress(long totalBytes, long bytesDownloaded) {
        // Multiplying before dividing keeps precision, e.g. 250 of 1000 bytes gives 25000 / 1000 =
        // 25. Long math avoids overflow on large files.
        int progress = (int) ((bytesDownloaded * 100) / totalBytes);
        dialog.setProgress(progress);

        hostActivity.runOnUiThread(new ProgressUpdater(this));
    }

    @Override
    public void onStart() {
        activity.failed = false;
        if (!activity.cancelled)
            dialog.show();
    }
}
