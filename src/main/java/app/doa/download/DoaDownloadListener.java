/*
 * Receives FileDownloader events for one file of a queued row download and moves the adapter
 * through its queue. It keeps its state in the adapter's currentIndex, totalFiles, cancelled and
 * failed fields, and posts dialog and message work to the UI thread through three small runnables.
 * A completion starts the next file through downloadFiles until the queue ends; an error ends the
 * run with a message.
 */
package app.doa.download;

import android.app.Activity;
import android.app.ProgressDialog;

import app.audio.FileDownloader;

import ir.drararia.SmartNahjAlbalaghe.G;

import java.io.File;
import java.util.ArrayList;

// Downloads the queued files one after another and reports the result at the end
class DoaDownloadListener implements FileDownloader.DownloadListener {
    final DoaDownloadAdapter adapter;
    final ProgressDialog progressDialog;
    final Activity activity;
    final ArrayList queue;

    DoaDownloadListener(DoaDownloadAdapter adapter, ProgressDialog progressDialog, Activity activity, ArrayList queue) {
        this.adapter = adapter;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.queue = queue;
    }

    @Override
    public void onStart() {
        // Cleared at each file's start, so failed reflects only the file now downloading.
        adapter.failed = false;
        if (!adapter.cancelled) {
            progressDialog.show();
        }
    }

    @Override
    public void onComplete(int dataId, final File file) {
        // Increased before the check, so with totalFiles 2 the first completion gives 1 and
        // continues, and the second gives 2 and finishes.
        adapter.currentIndex++;
        if (adapter.currentIndex < adapter.totalFiles && !adapter.cancelled) {
            adapter.downloadFiles(activity, progressDialog, G.baseUrl, queue);
        } else {
            // Reached both after the last file and after a cancellation; DownloadFinishRunnable
            // decides what to show.
            progressDialog.dismiss();
            activity.runOnUiThread(new DownloadFinishRunnable(this));
        }
    }

    @Override
    public void onError(final String message) {
        // No further files start after an error, since only onComplete calls downloadFiles.
        activity.runOnUiThread(new DownloadErrorRunnable(this, message));
    }

    @Override
    public void onProgress(long max, long value) {
        // The bar shows the percentage of the current file; which file of how many appears in the
        // message set by ProgressUpdateRunnable.
        int progress = (int) ((value * 100L) / max);
        progressDialog.setProgress(progress);
        activity.runOnUiThread(new ProgressUpdateRunnable(this));
    }
}
