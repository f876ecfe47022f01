/*
 * Lists the recordings for the item given by the "DoaId" extra and downloads the ones missing from
 * the device, one file at a time. The download-all button collects the missing names, resets the
 * counters and calls downloadNext. After that, DownloadListener calls downloadNext again for each
 * finished file, so the chain moves forward through callbacks and not through a loop here.
 * currentIndex, totalCount, the cancelled, failed and downloading flags, the adapter and the
 * downloader are shared with DownloadListener, which reads and writes them. The dialog's cancel
 * button sets cancelled, and the listener turns that into stopping the transfer and the chain.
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

import app.doa.download.MadahListAdapter;
import app.common.AppUtils;
import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.MadahRecord;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DownloadListDoaActivity extends Activity {

	ListView listView;
	ImageView downloadAllButton;
	ArrayList<MadahRecord> items;
	MadahListAdapter adapter;
	int currentIndex;
	public boolean downloading = false;
	public boolean cancelled = false;
	public boolean failed = false;
	public FileDownloader downloader;
	ArrayList<String> filePaths = new ArrayList<String>();
	LinearLayout rightPanel, leftPanel, upPanel, bottomPanel;
	int totalCount = 0;
	private ProgressDialog progressDialog;
	ArrayList<String> verses;

	final void downloadNext(final Activity activity, final ProgressDialog dialog,
							String url, final ArrayList<String> verses) {
		// Past the end, the dialog is dismissed and the success message is shown before finishing.
		// For example, an empty missing list gives size 0 at index 0 and goes straight there.
		if (verses.size() > currentIndex) {
			// Each call resets cancelled and builds a new FileDownloader for url plus the current
			// file name, with a listener that shares this dialog and list. When downloading is
			// true, no downloader is made and the dialog is only shown.
			if (downloading != true) {
				cancelled = false;
				downloader = new FileDownloader(activity, 1, url + verses.get(currentIndex),
						G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, verses.get(currentIndex));
				downloader.listener = new DownloadListener(this, dialog, activity, verses);
				downloader.start();
			} else {
				dialog.show();
			}
		} else {
			dialog.dismiss();
			AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		rightPanel.setBackgroundResource(0);
		rightPanel.setBackgroundResource(R.drawable.bg6_6);

		leftPanel.setBackgroundResource(0);
		leftPanel.setBackgroundResource(R.drawable.bg4_4);

		upPanel.setBackgroundResource(0);
		upPanel.setBackgroundResource(R.drawable.bg2_2);

		bottomPanel.setBackgroundResource(0);
		bottomPanel.setBackgroundResource(R.drawable.bg8_8);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity self = this;
		G.loadSettings(this);

		if (G.fullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.download_doa_activity);
		// Keeps the screen on while this window is visible, through the whole download chain.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		rightPanel = findViewById(R.id.panRight);
		leftPanel = findViewById(R.id.panLeft);
		upPanel = findViewById(R.id.panUp);
		bottomPanel = findViewById(R.id.panBottom);

		AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
		progressDialog.setIndeterminate(false);
		// A maximum of 100 matches the percentage that DownloadListener computes.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int i) {

				// The listener's next onProgress sees this flag and cancels the downloader, and
				// onComplete then stops the chain.
				cancelled = true;
				adapter.notifyDataSetChanged();
				progressDialog.setProgress(0);
				dlg.dismiss();
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		int doaId = 1;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// If extras exist but hold no "DoaId", getInt returns 0, not the default of 1 set
			// above.
			doaId = b.getInt("DoaId");
		}
		final int selectedDoaId = doaId;

		TextView txtCurrentRecitation = findViewById(R.id.txtCurrentRecitation);
		Doa doa = Doa.loadDoc(doaId);
		// Shows the title on one line by replacing each newline with a comma and a space.
		txtCurrentRecitation.setText(doa.title.replace("\n", "، "));

		items = MadahRecord.listMadahs(doaId);
		listView = findViewById(R.id.lstQuran);
		adapter = new MadahListAdapter(this, R.id.lstQuran, items, doaId);
		listView.setAdapter(adapter);

		downloadAllButton = findViewById(R.id.imgDownloadAll);
		downloadAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When G.smartNahjEnabled is false, only a message dialog is shown and nothing is
				// fetched.
				if (!G.smartNahjEnabled) {
					AppUtils.showMessageDialog(self, getString(R.string.محدودیت_دانلود));
					return;
				}

				filePaths = AppUtils.listFileNames(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder);

				// Only the files that are not on the device yet
				verses = Doa.getMissingAudioFiles(filePaths, selectedDoaId, -1);

				progressDialog.show();
				// Both counters are reset before the first downloadNext because DownloadListener
				// compares currentIndex with totalCount to decide whether to continue.
				currentIndex = 0;
				totalCount = verses.size();
				downloadNext(self, progressDialog, G.baseUrl, verses);

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
