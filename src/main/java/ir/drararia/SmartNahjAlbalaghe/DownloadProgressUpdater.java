/*
 * Runs on the UI thread to rewrite the download dialog's message as downloaded megabytes out of
 * total megabytes, e.g. 3.5MB of 7.0MB. VerseDownloadListener has already rounded both values.
 */
package ir.drararia.SmartNahjAlbalaghe;

class DownloadProgressUpdater implements Runnable {

    final VerseDownloadListener owner;
    final double downloadedMB;
    final double fileSizeMB;

    DownloadProgressUpdater(VerseDownloadListener owner, double downloadedMB, double fileSizeMB) {
        this.owner = owner;
        this.downloadedMB = downloadedMB;
        this.fileSizeMB = fileSizeMB;
    }

    @Override
    public void run() {
        owner.activity.downloadDialog
                .setMessage(owner.activity.getString(R.string.درحال_دانلود_آیه_از) + downloadedMB + "MB "
                        + owner.activity.getString(R.string.از) + fileSizeMB + "MB");
    }
}
