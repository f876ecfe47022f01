/*
 * Runs on the UI thread after a failed download: closes the progress dialog and shows the message
 * through AppUtils.showMessageDialogAndFinish.
 */
package ir.drararia.SmartNahjAlbalaghe;

import app.common.AppUtils;

class DownloadErrorNotifier implements Runnable {

    final VerseDownloadListener owner;
    final String message;

    DownloadErrorNotifier(VerseDownloadListener owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.downloadDialog.dismiss();
        AppUtils.showMessageDialogAndFinish(owner.activity, message, false);
    }
}
