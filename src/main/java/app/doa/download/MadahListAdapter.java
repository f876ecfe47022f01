/*
 * Shows a list of reciter records as rows, with a text filter, sample playback, and a download or
 * open action for each row. The mode depends on doaId. When it is -1, each row counts how many of
 * that reciter's files are already on storage and opens a detail screen. Otherwise each row stands
 * for one doa's track: it shows the length, and offers share and open if the mp3 exists, or a
 * progress-dialog download if it does not. The filter replaces items while allItems keeps the
 * constructor's list. The static player and playingIndex are shared by all rows, and
 * notifyDataSetChanged redraws every row so their icons stay in step.
 */
package app.doa.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.download.DownloadListMadahActivity;

import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.MadahRecord;
import app.audio.TextRecord;
import app.common.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MadahListAdapter extends ArrayAdapter<MadahRecord> implements Filterable {

    /**
     * The list currently displayed; a filter result replaces it. allItems keeps the constructor's
     * list so a cleared search can restore it.
     */
    public ArrayList<MadahRecord> items;
    public ArrayList<MadahRecord> allItems;
    int doaId;
    Activity activity;
    public FileDownloader downloader;
    private ProgressDialog progressDialog;
    /**
     * Static, so one MediaPlayer is shared across all adapter instances; at most one sample plays
     * at a time.
     */
    public static MediaPlayer player;
    /**
     * Position of the row whose sample is playing, or -1 when none; getView uses it to pick the
     * stop or play icon.
     */
    private int playingIndex = -1;

    public MadahListAdapter(Activity activity, int resourceID, ArrayList<MadahRecord> items, int doaId) {
        super(activity, resourceID, items);
        this.activity = activity;
        this.items = items;
        this.allItems = items;
        this.doaId = doaId;
    }

    /**
     * Counts items rather than the superclass list, so filtering changes the row count; a null
     * list gives 0 rows.
     */
    @Override
    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    /**
     * Drop-down rows reuse the full row layout built by getView.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup group) {
        return getView(i, view, group);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // Captured once when the filter is created; if allItems was null, the first filtering
            // falls back to whatever items holds then.
            ArrayList<MadahRecord> source = allItems;

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence context, FilterResults results) {
                // From here on, getView and getCount read the filtered list.
                items = (ArrayList<MadahRecord>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<MadahRecord> filterList = new ArrayList<>();
                if (source == null)
                    source = items;
                if (constraint != null) {
                    if (source != null && source.size() > 0) {
                        for (MadahRecord model : source) {
                            // Titles are compared as stored against the upper-cased query, so "ab"
                            // matches a title containing "AB" but not one containing "ab".
                            if (model.title.contains(constraint.toString().toUpperCase())) {
                                filterList.add(model);
                            }
                        }
                    }
                    // Any non-null constraint gives a new list, possibly empty; an empty string
                    // matches every title because contains("") is true.
                    results.values = filterList;
                } else
                    results.values = source; // a null constraint clears the search
                return results;
            }

        };

        return filter;
    }

    /**
     * A fresh row is inflated on every call and convertView is not reused. The listeners capture
     * position and read items at click time, so they use whichever list is current then.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView = inflater.inflate(R.layout.download_row_madah, parent, false);

        TextView txtRowDoaName = (TextView) rowView.findViewById(R.id.txtRowDoaName);
        txtRowDoaName.setTypeface(G.defaultFont);
        // Line breaks become the "، " separator and carriage returns are dropped, so a multi-line
        // title fits on one row.
        txtRowDoaName.setText(items.get(position).title.replace("\n", "، ").replace("\r", ""));

        final ImageView imgRowMadah = (ImageView) rowView.findViewById(R.id.imgRowMadah);
        // The image path comes from the record id, for example id 7 loads "reciter/a7.png".
        imgRowMadah.setImageBitmap(MadahRecord.loadAsset("reciter/a" + items.get(position).id + ".png"));

        TextView txtRowAllFile = (TextView) rowView.findViewById(R.id.txtRowAllFile);
        TextView txtRowDownloaded = (TextView) rowView.findViewById(R.id.txtRowDownloaded);
        ImageView imgRowDownloadStat = (ImageView) rowView.findViewById(R.id.imgRowDownloadStat);
        ImageView imgRowPlaySample = (ImageView) rowView.findViewById(R.id.imgRowPlaySample);
        imgRowPlaySample.setImageResource(playingIndex == position ? R.drawable.btn_stop43 : R.drawable.btn_play43);
        imgRowPlaySample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is playing stops it; tapping any other row switches
                // playback to that row's sample.
                if (playingIndex == position) {
                    player.stop();
                    playingIndex = -1;
                } else {
                    playingIndex = position;
                    Resources res = G.appContext.getResources();
                    // Looks up a raw resource whose name is the record's file field in lower case.
                    int resid = res.getIdentifier(items.get(position).file.toLowerCase(), "raw", G.appContext.getPackageName());
                    // The previous player is stopped and released before it is replaced, so two
                    // samples never overlap.
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                    player = MediaPlayer.create(G.appContext, resid);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // When playback ends on its own, the index is cleared so the row goes
                            // back to the play icon.
                            playingIndex = -1;
                            notifyDataSetChanged();
                        }
                    });
                    player.start();
                }
                // Redraws every row, so the previously playing row also loses its stop icon.
                notifyDataSetChanged();
            }
        });

        final ImageView imgRowShare = (ImageView) rowView.findViewById(R.id.imgRowShare);
        View.OnClickListener controlClickListener;
        // doaId -1 is the reciter overview mode: counts and a link to the detail screen, with no
        // share button.
        if (doaId == -1) {
            imgRowPlaySample.setVisibility(View.VISIBLE);
            imgRowShare.setVisibility(View.GONE);
            ArrayList<Doa> sampleDoas = MadahRecord.listDoas(items.get(position).id);
            int totalDoa = sampleDoas.size();
            int doneDoa = 0;
            // Searches every storage path for each doa's mp3. For example, 3 of 5 files found
            // shows "5" and "3" with the download icon; 0 found shows "-".
            for (int i = 0; i < totalDoa; i++) {
                File doaFile = AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, sampleDoas.get(i).selectedFile + ".mp3");
                if (doaFile != null) {
                    doneDoa++;
                }
            }
            txtRowAllFile.setText("" + totalDoa);
            txtRowAllFile.setTypeface(G.defaultFont);
            txtRowDownloaded.setText(doneDoa == 0 ? "-" : String.valueOf(doneDoa));
            txtRowDownloaded.setTypeface(G.defaultFont);
            txtRowAllFile.setVisibility(View.VISIBLE);
            txtRowDownloaded.setVisibility(View.VISIBLE);
            imgRowDownloadStat.setImageResource(totalDoa == doneDoa ? R.drawable.mark_full : R.drawable.btn_download164);
            controlClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, DownloadListMadahActivity.class);
                    intent.putExtra("MadahId", items.get(position).id);
                    // Opened for a result with request code 800.
                    activity.startActivityForResult(intent, 800);
                }
            };
        } else {
            imgRowPlaySample.setVisibility(View.GONE);
            // findFileName returns "<file>#<number>"
            final String[] parts = MadahRecord.findFileName(items.get(position).id, doaId).split("#");
            int totalTime = Doa.getTrackTime(doaId, Integer.parseInt(parts[1]));
            // Track time is in milliseconds and is shown as whole minutes, for example 185000
            // becomes "3'".
            txtRowDownloaded.setText((totalTime / 60000) + "'");
            File fileDoa = AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, parts[0] + ".mp3");
            // When the mp3 exists, the row offers share and open; otherwise it offers a download.
            if (fileDoa != null) {
                imgRowShare.setVisibility(View.VISIBLE);
                imgRowShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PageActivity.shareAudio(activity, parts[0]);
                    }
                });
                // Sets the normal reciter image again, matching the image set above.
                imgRowMadah.setImageBitmap(MadahRecord.loadAsset("reciter/a" + items.get(position).id + ".png"));
                imgRowDownloadStat.setImageResource(R.drawable.mark_full);
                controlClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] findFileNameArray = MadahRecord.findFileName(items.get(position).id, doaId).split("#");
                        int slot = Integer.parseInt(findFileNameArray[1]);
                        // Slot 5 leaves the saved selection as it is; other slots are stored
                        // zero-based, so 3 is stored as 2.
                        if (slot != 5)
                            Doa.saveSelection(slot - 1, doaId);
                        Intent intent = new Intent(activity, PageActivity.class);
                        // Opens page 1 of this doa, at the row that TextRecord finds for it.
                        intent.putExtra("Row", TextRecord.findRowOnPage(1, Integer.valueOf(doaId)));
                        intent.putExtra("Page", 1);
                        intent.putExtra("Select", 0);
                        intent.putExtra("Doa", Integer.valueOf(doaId));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                    }
                };
            } else {
                imgRowShare.setVisibility(View.INVISIBLE);
                // A missing file shows the image from "reciter_dis" instead of "reciter".
                imgRowMadah.setImageBitmap(MadahRecord.loadAsset("reciter_dis/a" + items.get(position).id + ".png"));
                imgRowDownloadStat.setImageResource(R.drawable.btn_download164);
                controlClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is built on each tap and overwrites the field that the
                        // listener callbacks below use.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(activity.getString(R.string.درحال_دانلود));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                        // The dialog cannot be dismissed by back or outside touch, so the negative
                        // button is the only way to stop, through downloader.cancel.
                        progressDialog.setCancelable(false);

                        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancels whichever downloader the field holds, which is the one
                                // created by the latest tap.
                                downloader.cancel();
                            }
                        });

                        String[] findFileNameArray = MadahRecord.findFileName(items.get(position).id, doaId).split("#");
                        String fileName = findFileNameArray[0] + ".mp3";
                        // The URL is the base URL plus the file name, and the file is saved under
                        // appFolder on the storage paths.
                        downloader = new FileDownloader(activity, 1, G.baseUrl + fileName,
                                G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, fileName);
                        downloader.listener = new FileDownloader.DownloadListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onProgress(long totalByte, long downloadByte) {
                                // Byte counts become megabytes rounded to one decimal, for example
                                // 5242880 bytes gives 5.0.
                                double downloadMB = (double) downloadByte / (1024 * 1024);
                                downloadMB = AppUtils.roundTo(downloadMB, 1);
                                double totalMB = (double) totalByte / (1024 * 1024);
                                totalMB = AppUtils.roundTo(totalMB, 1);
                                // Integer percentage, for example 2621440 of 5242880 bytes gives
                                // 50.
                                int downloadedPercent = (int) ((downloadByte * 100) / totalByte);
                                progressDialog.setProgress(downloadedPercent);
                                final double tmpDownloadMB = downloadMB;
                                final double tmpFinalMB = totalMB;
                                // The text update is posted to the UI thread through
                                // runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + tmpDownloadMB + "MB " + activity.getString(R.string.از) + tmpFinalMB + "MB");
                                    }
                                });
                            }

                            @Override
                            public void onComplete(int code, final File file) {
                                // Dialog and list changes are posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
                                        // The redraw finds the new file, so the row switches to
                                        // share and open.
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String msg) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        // The downloader's error text is shown as it is.
                                        AppUtils.showMessageDialogAndFinish(activity, msg, false);
                                    }
                                });
                            }
                        };

                        downloader.start();
                    }
                };
            }
        }

        // A tap anywhere on the row runs the action chosen above for its mode.
        rowView.setOnClickListener(controlClickListener);

        return rowView;
    }
}
