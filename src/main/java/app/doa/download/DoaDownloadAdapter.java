/*
 * Lists entries with two audio icons each and downloads their mp3 files. getView checks storage
 * for each entry's two files and shows an enabled or disabled icon for each. Tapping a row queues
 * the missing files and hands them to downloadFiles, which starts one FileDownloader at a time;
 * DoaDownloadListener advances currentIndex and calls downloadFiles again until totalFiles is
 * reached. Tapping an icon downloads just that file with an inline listener. All these paths share
 * the downloader and progressDialog fields, so the last download started owns them and is the one
 * a cancel button stops. Filtering swaps the items list that getCount and getView read.
 */
package app.doa.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.MadahRecord;
import app.common.AppUtils;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.download.DownloadListDoaActivity;

import java.io.File;
import java.util.ArrayList;

public class DoaDownloadAdapter extends ArrayAdapter<Doa> implements Filterable {
    Activity activity;
    /**
     * The list currently shown; publishResults replaces it with each filter result while allItems
     * keeps the full list.
     */
    public ArrayList<Doa> items;
    public ArrayList<Doa> allItems;
    /**
     * When set, downloadFiles only shows the dialog instead of starting another file.
     */
    public boolean downloading = false;
    /**
     * Read by DoaDownloadListener and the runnables: it stops the queue, hides the final message
     * and triggers downloader.cancel() on the next progress tick.
     */
    public boolean cancelled = false;
    /**
     * Reset in DoaDownloadListener.onStart and read by DownloadFinishRunnable to pick the success
     * or failure message.
     */
    public boolean failed = false;
    /**
     * Replaced by every download started here; the dialog's cancel buttons stop whichever
     * downloader this holds when they are pressed.
     */
    public FileDownloader downloader;
    int madahId = -1;
    /**
     * File names the last row tap found missing; this is the queue handed to downloadFiles.
     */
    ArrayList<String> pendingFiles;
    ArrayList<String> queue = new ArrayList<>();

    /**
     * Must be set before the first downloadFiles call, since DoaDownloadListener compares
     * currentIndex with it to decide whether to continue.
     */
    int totalFiles = 0;
    /**
     * Index into the queue of the file being downloaded; reset to 0 on a row tap and increased by
     * DoaDownloadListener after each finished file.
     */
    int currentIndex;
    private ProgressDialog progressDialog;


    public DoaDownloadAdapter(Activity context, int textViewResourceId,
                              ArrayList<Doa> objects, int madahId) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.items = objects;
        // items and allItems start as the same list; filtering later points items at a new list
        // and leaves allItems unchanged.
        this.allItems = objects;
        this.madahId = madahId;
    }

    /**
     * Starts the file at currentIndex, whose URL is baseUrl followed by the file name, or finishes
     * when no file is left. DoaDownloadListener calls it again after each completion, so the queue
     * runs one file at a time.
     */
    final void downloadFiles(final Activity activity, final ProgressDialog progressDialog, String baseUrl, final ArrayList<String> queue) {
        // An empty queue goes straight to the else branch, so a row whose two files are already
        // stored shows the success message at once.
        if (queue.size() > currentIndex) {
            if (!downloading) {
                cancelled = false;
                downloader = new FileDownloader(activity, 1,
                        baseUrl + queue.get(currentIndex), G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, queue.get(currentIndex));
                // A new listener per file, all sharing the same dialog and queue so progress and
                // the final message stay in one dialog.
                downloader.listener = new DoaDownloadListener(this, progressDialog, activity, queue);
                downloader.start();
            } else {
                // Show the progress dialog instead of starting the download
                progressDialog.show();
            }

        } else {
            progressDialog.dismiss();
            AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }

    @Override
    public Filter getFilter() {
        // The returned filter captures allItems at creation, so each query scans the full list
        // rather than the previous result.
        return new Filter() {
            ArrayList<Doa> source = allItems;

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                Filter.FilterResults result = new Filter.FilterResults();
                ArrayList<Doa> list = new ArrayList();
                // Falls back to the shown list when no full list was given.
                if (source == null)
                    source = items;
                // A null constraint, like an empty string, restores the full list.
                if (constraint != null) {
                    if (source != null && source.size() > 0) {
                        for (Doa item : source) {
                            // Matching is a substring test against the upper-cased query; an empty
                            // query matches every title because contains("") is true.
                            if (item.title.contains(constraint.toString().toUpperCase()))
                                list.add(item);
                        }
                    }
                    // Non-null queries always yield a new list, possibly empty, so getCount then
                    // returns 0 when nothing matches.
                    result.values = list;
                } else
                    result.values = source;
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Replacing items here is what getCount and getView read; notifyDataSetChanged
                // makes the list redraw with the new rows.
                items = (ArrayList<Doa>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the full row view built by getView.
        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new row is inflated on every call and convertView is ignored, so each redraw rechecks
        // storage for the row's files.
        View rowView = inflater.inflate(R.layout.download_row_doa, parent, false);
        TextView txtDoa = (TextView) rowView.findViewById(R.id.txtRowDoaName);
        txtDoa.setTypeface(G.defaultFont);
        // Line breaks in the title become a separator and a space, and carriage returns are
        // dropped, so a multi-line title fits one row.
        txtDoa.setText(items.get(position).title.replace("\n", "،" + " ").replace("\r", ""));
        final ImageView imgFarsi = (ImageView) rowView.findViewById(R.id.imgDownloadFarsi);
        final ImageView imgArabic = (ImageView) rowView.findViewById(R.id.imgDownloadArabic);
        // Index 0 of files and mIds is the entry used for the Arabic icon; index 4 is used for the
        // Farsi icon below.
        File arabicFile = AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, items.get(position).files[0] + ".mp3");
        // A found file picks the enabled icon: for mIds[0] = 7 the path is "reciter/a7.png" if
        // stored, else "reciter_dis/a7.png".
        imgArabic.setImageBitmap(Doa.loadAssetBitmap((arabicFile != null ? "reciter/" + "a" + items.get(position).mIds[0] + ".png" : "reciter_dis/" + "a" + items.get(position).mIds[0] + ".png")));
        final File farsiFile = AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, items.get(position).files[4] + ".mp3");
        imgFarsi.setImageBitmap(Doa.loadAssetBitmap((farsiFile != null ? "reciter/" + "a" + items.get(position).mIds[4] + ".png" : "reciter_dis/" + "a" + items.get(position).mIds[4] + ".png")));
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Download every file that is not stored yet
                pendingFiles = new ArrayList<String>();
                // Only files not yet stored are queued, so a row with one stored file queues one
                // name and a fully stored row queues none.
                if (arabicFile == null)
                    pendingFiles.add(items.get(position).files[0] + ".mp3");
                if (farsiFile == null)
                    pendingFiles.add(items.get(position).files[4] + ".mp3");
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                // Not cancelable by back press, so the negative button is the only way to stop the
                // download from the dialog.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloader.cancel();
                    }
                });
                progressDialog.show();
                // Both counters must be reset before downloadFiles, since DoaDownloadListener
                // compares them to end the queue.
                currentIndex = 0;
                totalFiles = pendingFiles.size();
                downloadFiles(activity, progressDialog, G.baseUrl, pendingFiles);
            }
        });
        // A long press opens the reciters of this entry; DownloadActivity refreshes its tabs on 900.
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                Intent intent = new Intent(activity, DownloadListDoaActivity.class);
                // The entry's docId travels as the "DoaId" extra of the opened activity.
                intent.putExtra("DoaId", items.get(position).docId);
                activity.startActivityForResult(intent, 900);
                return true;
            }
        });
        imgArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloader.cancel();
                        notifyDataSetChanged();
                    }
                });
                // The name from MadahRecord is cut at its first "#" and given an mp3 extension, so
                // "abc#x" becomes "abc.mp3".
                String fileName = MadahRecord.findFileName(items.get(position).mIds[0], items.get(position).docId).split("#")[0] + ".mp3";
                // Assigning the shared field lets the dialog's cancel button reach this download.
                downloader = new FileDownloader(activity, 1, G.baseUrl + fileName, G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, fileName);
                downloader.listener = new FileDownloader.DownloadListener() {
                    @Override
                    public void onStart() {
                        // The dialog appears only once the downloader reports a start, not on the
                        // tap itself.
                        progressDialog.show();
                    }

                    @Override
                    public void onComplete(int dataId, final File file) {
                        // Dialog and list updates are posted with runOnUiThread so they run on the
                        // UI thread; notifyDataSetChanged redraws the row so its icon becomes
                        // enabled.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(final String message) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                AppUtils.showMessageDialogAndFinish(activity, message, false);
                            }
                        });
                    }

                    @Override
                    public void onProgress(long max, long value) {
                        // Bytes become megabytes rounded to one decimal: 1,572,864 bytes gives
                        // 1.5.
                        final double downloaded = AppUtils.roundTo(value / 1024.0 / 1024.0, 1);
                        final double total = AppUtils.roundTo(max / 1024.0 / 1024.0, 1);
                        // The 100L factor keeps the product in long arithmetic, so large files
                        // don't overflow; 512 KB of 2048 KB gives 25.
                        int progress = (int) ((value * 100L) / max);
                        progressDialog.setProgress(progress);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + downloaded + "MB " + activity.getString(R.string.از) + total + "MB");
                            }
                        });
                    }
                };
                downloader.start();
            }
        });
        imgFarsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloader.cancel();
                    }
                });
                // Same as the Arabic icon but with index 4: the name is cut at its first "#" and
                // ".mp3" is appended.
                String fileName = MadahRecord.findFileName(items.get(position).mIds[4], items.get(position).docId).split("#")[0] + ".mp3";
                downloader = new FileDownloader(activity, 1, G.baseUrl + fileName, G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, fileName);
                downloader.listener = new FileDownloader.DownloadListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onComplete(int dataId, final File file) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(final String message) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                AppUtils.showMessageDialogAndFinish(activity, message, false);
                            }
                        });
                    }

                    @Override
                    public void onProgress(long max, long value) {
                        final double downloaded = AppUtils.roundTo(value / 1024.0 / 1024.0, 1);
                        final double total = AppUtils.roundTo(max / 1024.0 / 1024.0, 1);
                        // Computed in long arithmetic before the cast, so the percentage stays
                        // between 0 and 100 while value does not exceed max.
                        int progress = (int) ((value * 100L) / max);
                        progressDialog.setProgress(progress);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + downloaded + "MB " + activity.getString(R.string.از) + total + "MB");
                            }
                        });
                    }
                };
                downloader.start();
            }
        });
        return rowView;
    }

}
