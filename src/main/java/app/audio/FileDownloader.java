/*
 * Downloads one file from a URL into local storage on a background thread and reports each stage
 * through a DownloadListener. start() first looks for an existing copy, either in the given dirs
 * via AppUtils or directly under folder. It then checks connectivity and, when dirs are given,
 * picks a writable dir; any of these steps can end the call synchronously on the caller's thread.
 * Otherwise a new thread reads the whole body into memory, writes it out only when the read ends
 * uncancelled, and checks .mp3 files by opening them with MediaMetadataRetriever. cancel() sets a
 * volatile flag that the read loop polls on every byte.
 */
package app.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.common.AppUtils;
import app.common.NetworkChecker;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {


    //Save the address of the file to be downloaded
    private String url;
    //Save the address of the folder to download to
    private String[] dirs;
    /**
     * Used as the parent directory when dirs is null; otherwise it is appended to the chosen dirs
     * entry by plain string concatenation, with no separator added between them.
     */
    private String folder;
    //Save the download file name
    private String fileName;
    public int itemId;
    public DownloadListener listener;

    /**
     * Both timeouts are in milliseconds: 1 * 60 * 1000 = 60000, one minute, and both are set on
     * the connection before connect().
     */
    public int readTimeout = 1 * 60 * 1000;
    public int connectTimeout = 1 * 60 * 1000;
    Context context;

    /**
     * Create object
     */
    public FileDownloader(Context context, int itemId, String url, String[] dirs, String folder, String fileName) {
        this.itemId = itemId;
        this.url = url;
        this.dirs = dirs;
        this.folder = folder;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Last whole percent reported; onProgress fires only when the computed percent differs from
     * it, so listeners get one call per change of percent rather than one per byte.
     */
    private int lastPercent = 0;
    /**
     * Volatile because cancel() runs on a different thread from the worker that polls it; a
     * cancelled download returns without writing the file or calling the listener.
     */
    private volatile boolean cancelled = false;

    public void cancel() {
        Log.d("DOWNLOAD_CANCEL", fileName + " CANCELED");
        cancelled = true;
    }


    /**
     * Start downloading
     */
    public void start() {
        // Reset here so the same FileDownloader can be started again after cancel(); listener must
        // be set before this call, since every path below calls it.
        cancelled = false;
        lastPercent = 0;
        String[] dirs = this.dirs;
        if (dirs != null) {
            // An existing copy ends the call at once with type 2, on the caller's thread and
            // without onStart().
            File finded = AppUtils.findFile(dirs, folder, fileName);
            if (finded != null) {
                listener.onComplete(2, finded);
                return;
            }
        } else {
            File f = new File(folder, fileName);
            if (f.exists()) {
                listener.onComplete(2, f);
                return;
            }

        }
        // The network and storage checks also fail synchronously before onStart(), so a listener
        // may get onError with no preceding onStart.
        if (!NetworkChecker.isConnected(context)) {
            listener.onError(context.getString(R.string.عدم_اتصال_به_اینترنت));
            return;
        }
        int index = -1;
        if (dirs != null) {
            // A result of -1 is treated as no usable location; otherwise the index is kept so the
            // worker thread can build the target path from that dirs entry.
            index = AppUtils.findWritablePathIndex(dirs, folder);
            if (index == -1) {
                listener.onError(context.getString(R.string.محدودیت_کارت_حافظه_اندروید));
                return;
            }
        }

        // Copied to a final local so the anonymous Runnable can read it.
        final int finalIndex = index;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {

                    URL url = new URL(FileDownloader.this.url);
                    //create the new connection
                    URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setReadTimeout(readTimeout); //set the timeout for reading the input stream
                    urlConnection.setConnectTimeout(connectTimeout);
                    //and connect
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    //this is the total size of the file
                    int totalLength = urlConnection.getContentLength();
                    //create a buffer...
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // The whole body is held in memory and written only after the loop ends, so a
                    // failed or cancelled download leaves no partial file; 5000 is just the
                    // buffer's starting capacity.
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    // Reads one byte at a time from the buffered stream and checks the cancel flag
                    // before each byte.
                    while (!cancelled && (current = bufferedInputStream.read()) != -1) {
                        baf.append((byte) current);
                        //Convert current downloaded bytes to KB
                        double dCurrent = AppUtils.roundTo((double) baf.length() / 1024, 1);
                        //Convert file length to KB
                        double dlen = AppUtils.roundTo((double) totalLength / 1024, 1);
                        // With 1024 of 2048 bytes read, dCurrent is 1.0 and dlen is 2.0, so
                        // progress is 1.0 * 100.0 / 2.0 = 50.
                        int progress = (int) Math.round(dCurrent * 100.0 / dlen);
                        if (lastPercent != progress) {
                            lastPercent = progress;
                            //send progress to views
                            listener.onProgress(totalLength, baf.length());
                        }

                    }
                    bufferedInputStream.close();
                    // Cancellation discards the buffered bytes and ends silently, with neither
                    // onComplete nor onError.
                    if (cancelled)
                        return;
                    //Place the downloaded bytes in the assigned folder, with the file name
                    File file;
                    if (FileDownloader.this.dirs == null)
                        file = new File(folder, fileName);
                    else
                        file = new File(FileDownloader.this.dirs[finalIndex] + folder, fileName);

                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(baf.toByteArray());
                        out.flush();
                    }
                    //Announce the completion of the action
                    String ext = fileName.substring(fileName.lastIndexOf("."));
                    // Only a name ending in .mp3, compared case-insensitively, is validated; any
                    // other extension completes as type 0 without checks.
                    if (ext.toUpperCase().equals(".MP3")) {
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // Opening the written file as a media source is the validity test; the
                            // extracted album value is not kept, and any exception here marks the
                            // file as invalid.
                            mediaMetadataRetriever.setDataSource(file.toString());
                            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                            mediaMetadataRetriever.release();
                            listener.onComplete(1, file);
                        } catch (Exception e) {
                            //Invalid mp3 file
                            listener.onError(context.getString(R.string.خطای_دانلود_فایل_صوتی));
                            // An invalid file is deleted after onError is sent; a toast is shown
                            // only when delete() fails.
                            if (!file.delete())
                                // a Toast needs the main thread's Looper
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(G.appContext, "حذف نشد", Toast.LENGTH_LONG).show());
                        }
                    } else {
                        listener.onComplete(0, file);
                    }

                    return;
                } catch (IOException e) {
                    // IOException messages are matched by text: one containing the no-space marker
                    // gets R.string.کمبود_حافظه, other messages get the server error, and a null
                    // message gets the generic error.
                    if (e.getMessage() != null) {
                        if (e.getMessage().contains("(No space left on device)"))
                            listener.onError(context.getString(R.string.کمبود_حافظه));
                        else
                            listener.onError(context.getString(R.string.عدم_ارتباط_با_سرور));
                    } else
                        listener.onError(context.getString(R.string.خطای_نامشخص));
                }
            }
        };
        // onStart() runs on the caller's thread before the worker starts, so it precedes every
        // callback the worker sends; onProgress, onComplete and onError then arrive on the worker
        // thread, not the main thread.
        Thread th = new Thread(r);
        listener.onStart();
        th.start();
    }

    public interface DownloadListener {


        void onStart();

        /**
         * contentLength comes from URLConnection.getContentLength(), which is -1 when the server
         * sends no length; count is the number of bytes buffered so far.
         */
        void onProgress(long contentLength, long count);

        /**
         * @param fileType 0:simple,1:mp3,2:already exists
         */
        void onComplete(int fileType, File file);

        void onError(String message);
    }
}
