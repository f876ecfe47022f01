/*
 * Lists the audio items of one madah, whose id comes from an intent extra, and downloads the
 * missing files one at a time from a download-all button. The files are chained, not looped:
 * downloadNext starts one FileDownloader with a DownloadProgressListener, and that listener's
 * onComplete advances currentIndex and calls downloadNext again. The public flags, currentIndex
 * and totalCount are shared state that the listener and its UI-thread runnables read and write. A
 * single ProgressDialog is reused for every file in the queue.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.libs.CircleButton;

import app.doa.download.DoaDownloadAdapter;
import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.MadahRecord;
import app.common.AppUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class DownloadListMadahActivity extends Activity {

    private ProgressDialog progressDialog;

    ListView listView;
    ArrayList<Doa> doas;
    DoaDownloadAdapter adapter;
    ImageView downloadAllButton;

    /**
     * When paused is set, downloadNext shows the dialog instead of starting the next file.
     */
    public boolean paused = false;
    /**
     * The dialog's cancel button sets this flag and downloadNext clears it. onComplete and
     * ProgressUpdater check it to end the chain and to cancel the running downloader.
     */
    public boolean cancelled = false;
    /**
     * Cleared by the listener's onStart for each file, and read by CompletionNotifier to choose
     * its message.
     */
    public boolean failed = false;

    /**
     * File names already on storage, rescanned on each download-all click.
     */
    ArrayList<String> fileList = new ArrayList<String>();

    /**
     * Index into downloadQueue of the file in progress; the listener's onComplete advances it.
     */
    int currentIndex;
    /**
     * Queue size captured at click time; it is both the stop bound in onComplete and the total in
     * the progress message.
     */
    int totalCount = 0;

    ArrayList<String> downloadQueue;

    /**
     * Starts at most one download. While currentIndex is inside the queue, it builds a
     * FileDownloader for baseUrl plus the queued name, using the primary-first storage paths and
     * G.appFolder, and attaches a listener that calls back here. For example, a queue of 3 gets
     * calls at index 0, 1 and 2.
     */
    final void downloadNext(final Activity activity, final ProgressDialog progressDialog, String baseUrl, ArrayList<String> downloadQueue) {

        if (downloadQueue.size() > currentIndex) {
            if (!paused) {
                // Clearing the flag keeps an earlier cancel from making ProgressUpdater stop this
                // new downloader on its first progress callback.
                cancelled = false;
                FileDownloader fd = new FileDownloader(activity, 1, baseUrl + downloadQueue.get(currentIndex), G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, downloadQueue.get(currentIndex));
                fd.listener = new DownloadProgressListener(this, progressDialog, activity, fd, downloadQueue);
                fd.start();
            } else {
                progressDialog.show();
            }
        } else {
            // This branch is reached when the queue was empty at the click (size 0, index 0),
            // because onComplete ends the chain itself.
            progressDialog.dismiss();
            AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }

    LinearLayout panRight, panLeft, panUp, panBottom;

    /**
     * Views inflated in this activity pass through ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Each edge panel is cleared to 0 before its drawable is set again, so the background is
     * reloaded for the new configuration. The panels must already be assigned in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        panRight.setBackgroundResource(0);
        panRight.setBackgroundResource(R.drawable.bg6_6);

        panLeft.setBackgroundResource(0);
        panLeft.setBackgroundResource(R.drawable.bg4_4);

        panUp.setBackgroundResource(0);
        panUp.setBackgroundResource(R.drawable.bg2_2);

        panBottom.setBackgroundResource(0);
        panBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must load before G.fullscreen and G.defaultFont are read below.
        G.loadSettings(this);

        if (G.fullscreen) {
            // The window flag is set before setContentView.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.download_madah_activity);
        // Keeps the screen awake through long queues.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        panRight = (LinearLayout) findViewById(R.id.panRight);
        panLeft = (LinearLayout) findViewById(R.id.panLeft);
        panUp = (LinearLayout) findViewById(R.id.panUp);
        panBottom = (LinearLayout) findViewById(R.id.panBottom);

        // The font is applied to the whole inflated content tree, so this must follow
        // setContentView.
        AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        progressDialog.setIndeterminate(false);
        // A 0–100 range matches the percentage computed in the listener's onProgress.
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);

        // The cancel button only sets the flag and closes the dialog. The active download is
        // stopped by ProgressUpdater on its next progress callback.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                progressDialog.setProgress(0);
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        // Defaults to 1 without extras. If extras exist but lack the key, Bundle.getInt yields 0.
        int madahId = 1;

        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            madahId = localBundle.getInt("MadahId");
        }

        ((TextView) findViewById(R.id.txtCurrentRecitation)).setText(MadahRecord.findMadah(madahId).title.replace("\n", "، "));
        ((CircleButton) findViewById(R.id.imgReciter)).setImageBitmap(MadahRecord.loadAsset("reciter/a" + madahId + ".png"));

        doas = MadahRecord.listDoas(madahId);

        listView = (ListView) findViewById(R.id.lstQuran);
        adapter = new DoaDownloadAdapter(this, R.id.lstQuran, doas, madahId);
        listView.setAdapter(adapter);

        // A final copy lets the anonymous click listener capture the id.
        final int selectedMadahId = madahId;
        downloadAllButton = (ImageView) findViewById(R.id.imgDownloadAll);
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns before any scan or download when smart mode is off.
                if (G.smartNahjEnabled == false) {
                    AppUtils.showMessageDialog(DownloadListMadahActivity.this, getString(R.string.محدودیت_دانلود));
                    return;
                }

                // Rescanning on every click keeps files saved by an earlier run out of the new
                // queue.
                fileList = AppUtils.listFileNames(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder);

                downloadQueue = Doa.getMissingAudioFiles(fileList, -1, selectedMadahId);

                progressDialog.show();

                // Resets the index so a second click starts a fresh pass over the new queue.
                currentIndex = 0;

                totalCount = downloadQueue.size();

                downloadNext(DownloadListMadahActivity.this, progressDialog, G.baseUrl, downloadQueue);
            }
        });
    }

}
