/*
 * Drives FileDownloader against a ContentServer that is started before each test and stopped after
 * it. Every listener callback is recorded as a string in a shared list, so the tests can compare
 * the exact sequence. Downloads report from another thread: the test polls with awaitEvents and
 * joins the recorded worker thread before it checks files on disk. The cases are a file already
 * stored, no network, a 404, an mp3 the metadata retriever rejects, a leftover that cannot be
 * deleted, and a cancel.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ir.drararia.SmartNahjAlbalaghe.R;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final String FOLDER = "/SmartNahjAlbalaghe/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] roots = {app.getFilesDir().getPath()};
    /**
     * The download thread appends while the test thread reads and clears, hence a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set on the thread that reports progress and read by the test thread, so that it can join
     * that thread before checking files.
     */
    private volatile Thread worker;
    /**
     * Runs after each onError; one test swaps it to change the file system at exactly that moment.
     */
    private volatile Runnable atError = () -> { };
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // records the callbacks; cancels at the first progress when asked to
    private FileDownloader downloader(String name, boolean cancelAtProgress) {
        final FileDownloader d = new FileDownloader(app, 1, server.baseUrl() + name, roots, FOLDER, name);
        d.listener = new FileDownloader.DownloadListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(long total, long count) {
                worker = Thread.currentThread();
                // Cancels only at the first progress call, and "progress" is recorded once however
                // many calls come, so the expected lists stay short.
                if (cancelAtProgress && !events.contains("progress")) d.cancel();
                if (!events.contains("progress")) events.add("progress");
            }
            public void onComplete(int type, File file) { events.add("complete " + type + " " + file.getName()); }
            public void onError(String message) { events.add("error " + message); atError.run(); }
        };
        return d;
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about five seconds, and then returns even if fewer
        // events came, leaving the following assertion to fail.
        for (int i = 0; i < 250 && events.size() < count; i++) Thread.sleep(20);
    }

    @Test
    public void storedFileCompletesAtOnceWithoutNetworkAndAMissingOneNeedsNetwork() throws Exception {
        new File(roots[0] + FOLDER).mkdirs();
        Files.write(new File(roots[0] + FOLDER, "d1_m1.mp3").toPath(), new byte[]{1});
        // With no active network, the stored file must still complete before start returns, with
        // type 2 and no start event. The missing file gives only the no-connection error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        downloader("d1_m1.mp3", false).start();
        assertEquals(List.of("complete 2 d1_m1.mp3"), events);

        events.clear();
        downloader("d2_m1.mp3", false).start();
        assertEquals(List.of("error " + app.getString(R.string.عدم_اتصال_به_اینترنت)), events);
    }

    @Test
    public void downloadSavesTheMp3AndServerErrorBadMp3OrCancelLeaveNoFile() throws Exception {
        downloader("d1_m1.mp3", false).start();
        awaitEvents(3);
        assertEquals(List.of("start", "progress", "complete 1 d1_m1.mp3"), events);
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/recitation.mp3").toPath()),
                Files.readAllBytes(new File(roots[0] + FOLDER, "d1_m1.mp3").toPath()));

        events.clear();
        downloader("unknown.mp3", false).start(); // the server answers 404
        awaitEvents(2);
        assertEquals(List.of("start", "error " + app.getString(R.string.عدم_ارتباط_با_سرور)), events);
        assertFalse(new File(roots[0] + FOLDER, "unknown.mp3").exists());

        events.clear();
        File bad = new File(roots[0] + FOLDER, "d1_tr.mp3");
        // The shadow retriever throws for this path, so the downloaded file is judged a bad mp3.
        // Its error is the third event, after start and progress, and the file must be gone.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException());
        downloader("d1_tr.mp3", false).start();
        awaitEvents(3);
        assertEquals("error " + app.getString(R.string.خطای_دانلود_فایل_صوتی), events.get(2));
        assertFalse(bad.exists());

        // one that cannot be deleted (a folder stands in its place) is told on the main thread
        events.clear();
        // On error the file is replaced by a non-empty folder, so deleting it fails. That failure
        // is shown as a toast posted to the main looper, hence the join and then the idle.
        atError = () -> { bad.delete(); new File(bad, "kept").mkdirs(); };
        downloader("d1_tr.mp3", false).start();
        awaitEvents(3);
        worker.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("حذف نشد", ShadowToast.getTextOfLatestToast());
        atError = () -> { };

        events.clear();
        // Cancelling at the first progress leaves only start and progress reported, with no
        // partial file left behind.
        downloader("d2_m1.mp3", true).start();
        awaitEvents(2);
        worker.join(5000);
        assertEquals(List.of("start", "progress"), events);
        assertFalse(new File(roots[0] + FOLDER, "d2_m1.mp3").exists());
    }
}
