/*
 * Receives FileDownloader callbacks for a download chain started by DownloadListDoaActivity and
 * drives it forward. Each completed file advances the activity's currentIndex and starts the next
 * one, until totalCount is reached or cancelled is set. Dialog and list updates from onError,
 * onComplete and onProgress are posted with runOnUiThread.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import android.app.Activity;
import android.app.ProgressDialog;

import app.common.AppUtils;
import app.audio.FileDownloader;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.io.File;
import java.util.ArrayList;

class DownloadListener implements FileDownloader.DownloadListener {
	final DownloadListDoaActivity downloadActivity;
	final ProgressDialog dialog;
	final Activity host;
	final ArrayList list;

	DownloadListener(DownloadListDoaActivity downloadActivity, ProgressDialog dialog, Activity host, ArrayList list) {
		this.downloadActivity = downloadActivity;
		this.dialog = dialog;
		this.host = host;
		this.list = list;
	}

	@Override
	public void onError(final String message) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				AppUtils.showMessageDialogAndFinish(host, message, false);
			}
		});
	}

	@Override
	public void onComplete(int id, File file) {
		// Example: with totalCount 3, index 2 becomes 3 and the chain ends. A cancelled chain ends
		// without the result message but still refreshes the list.
		downloadActivity.currentIndex++;
		if (downloadActivity.currentIndex < downloadActivity.totalCount && !downloadActivity.cancelled)
			downloadActivity.downloadNext(host, dialog, G.baseUrl, list);
		else {
			dialog.dismiss();
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!downloadActivity.cancelled)
						AppUtils.showMessageDialogAndFinish(host, host.getString(downloadActivity.failed ? R.string.دانلود_ناموفق : R.string.دانلود_موفق), false);
					downloadActivity.adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onProgress(long totalFileSize, long downloadedFileSize) {
		// Multiplying before dividing keeps the result in long arithmetic: 512 of 2048 bytes gives
		// 51200 / 2048 = 25, while 512 / 2048 would be 0.
		final int percent = (int) ((downloadedFileSize * 100) / totalFileSize);
		dialog.setProgress(percent);
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setMessage(host.getString(R.string.درحال_دانلود_آیه_از)
						+ (downloadActivity.currentIndex + 1) + host.getString(R.string.از)
						+ downloadActivity.totalCount);
				// Cancellation takes effect here, on the first progress tick after the dialog's
				// cancel button sets the flag.
				if (downloadActivity.cancelled)
					downloadActivity.downloader.cancel();
			}
		});
	}

	@Override
	public void onStart() {
		// failed is cleared at the start of each file, and the dialog is shown unless the chain
		// has been cancelled.
		downloadActivity.failed = false;
		if (!downloadActivity.cancelled)
			dialog.show();
	}
}
