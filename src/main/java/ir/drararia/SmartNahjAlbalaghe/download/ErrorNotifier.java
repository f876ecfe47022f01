/*
 * Posted by the listener's onError. It dismisses the shared dialog and shows the downloader's
 * message; no further file starts, since onError never calls downloadNext.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import app.common.AppUtils;

class ErrorNotifier implements Runnable {

    final DownloadProgressListener listener;
    final String message;

    ErrorNotifier(DownloadProgressListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.dialog.dismiss();

        AppUtils.showMessageDialogAndFinish(listener.hostActivity, message, false);
    }
}
