/*
 * Runs on the UI thread once the track is downloaded. It swaps the search footer for the player
 * bar, replaces the player with the result of AppUtils.resetMediaPlayer, closes the dialog and
 * plays the file from the listener's seek time.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.view.View;

import java.io.File;

import app.common.AppUtils;

class DownloadFinishedHandler implements Runnable {

    final VerseDownloadListener owner;
    final File file;

    DownloadFinishedHandler(VerseDownloadListener owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        owner.activity.playerLayout.setVisibility(View.VISIBLE);
        owner.activity.searchFooter.setVisibility(View.GONE);
        owner.activity.player = AppUtils.resetMediaPlayer(owner.activity.player);
        owner.activity.downloadDialog.dismiss();
        owner.activity.playFile(file, owner.seekTime);
    }

}
