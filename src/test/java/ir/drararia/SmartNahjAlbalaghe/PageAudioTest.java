/*
 * Runs the page's audio under Robolectric against a local content server whose base URL goes into
 * G.baseUrl. A tap or the play button downloads the item's track into the app folder, and the
 * shadow player plays it from the row's time. Rows are highlighted as their times pass. Downloads
 * run on another thread and report back through the main looper, so waitFor both idles the looper
 * and sleeps between checks. Tests then check the stored file, the player's source and position,
 * and the saved row and play mode. They also check the messages for missing timing, an unopenable
 * file, no network, a server error and a locked item, and the sharing of stored audio.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.TextRecord;
import ir.drararia.SmartNahjAlbalaghe.download.DownloadListDoaActivity;
import app.common.AppUtils;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PageAudioTest {
    /**
     * Made fresh for each test: started before it and stopped after it.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        G.baseUrl = server.baseUrl();
        // the shadow player plays any data source as a 12 s track
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        Crouton.cancelAllCroutons(); // one left queued by an earlier test would hold messages back
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike the reading page tests' helper, this one does not idle after setup; each test idles
     * or waits itself.
     */
    private static PageActivity open(int doa, int page, int row) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("Doa", doa).putExtra("Page", page).putExtra("Row", row);
        return Robolectric.buildActivity(PageActivity.class, i).setup().get();
    }

    /**
     * Writes to the default shared preferences with commit, so the value is in place before the
     * page reads it at create.
     */
    private static void setPref(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(key, value).commit();
    }

    // the download runs on the downloader's thread and reports through runOnUiThread
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 20 ms sleep, about 8 s in all, then one last idle and the assert, so
        // a condition still false fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms, running posted and delayed work that falls
        // due, including the player's timed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Looks the name up in the app folder on each storage path, primary path first. A null result
     * means the file is absent, which the asserts on missing files depend on.
     */
    public static File stored(String name) {
        return AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, name);
    }

    private static TextView word(PageActivity page, int row) {
        for (int i = 0; i < page.quranTextPanel.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) page.quranTextPanel.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++)
                if (line.getChildAt(j).getTag() instanceof TextRecord && ((TextRecord) line.getChildAt(j).getTag()).row == row)
                    return (TextView) line.getChildAt(j);
        }
        return null;
    }

    /**
     * The data source the player would get for the stored file, built the same way so that it
     * compares equal to the player's.
     */
    private static DataSource source(String name) {
        return DataSource.toDataSource(stored(name).toString());
    }

    // how many views on the page show the message
    private static int shown(PageActivity page, int message) {
        // Counts views in the window whose text matches the message, so a test can require it to
        // be shown exactly once.
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, page.getString(message), View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    public static String latestMessage() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText);
        // Null when the latest dialog has no txtDetailText view.
        return text == null ? null : text.getText().toString();
    }

    // the shadow player's clock runs on while the test waits for the download
    private static void assertAt(int ms, PageActivity page) {
        // Allows the position to be off by up to 200 ms either way.
        assertEquals(ms, page.player.getCurrentPosition(), 200);
    }

    @Test
    public void tapOnFreeItemDownloadsPlaysFromRowTimeAndHighlightsRowsAsTimingsPass() throws Exception {
        PageActivity page = open(1, 1, 1);
        // Row 2 starts at 2000 ms in the recitation track, so playback is expected there. After
        // 2200 ms more the position passes 4000 ms and row 3 becomes the highlighted, saved row.
        word(page, 2).performClick();
        waitFor(() -> page.player != null);

        assertNotNull(stored("d1_m1.mp3"));
        assertEquals(source("d1_m1.mp3"), shadowOf(page.player).getDataSource());
        assertAt(2000, page);
        assertEquals(G.highlightTextColor, word(page, 2).getCurrentTextColor());
        assertEquals(View.VISIBLE, page.playerLayout.getVisibility());

        idleFor(2200); // row 3 starts at 4000 ms
        assertEquals(G.highlightTextColor, word(page, 3).getCurrentTextColor());
        assertEquals(3, G.prefs.getInt("CurrentRow", 0));

        page.findViewById(R.id.btnBL).performClick(); // stop
        assertFalse(page.player.isPlaying());
    }

    @Test
    public void seekBarDragRestartsAtTheRowOfTheDraggedTimeOfTheTrackPlaying() throws Exception {
        setPref("PlayModeID", 1); // translation track: rows at 0, 3000, 6000 ms
        PageActivity page = open(1, 1, 1);
        page.findViewById(R.id.btnBL).performClick();
        waitFor(() -> page.player != null);
        assertEquals(source("d1_tr.mp3"), shadowOf(page.player).getDataSource());

        SeekBar bar = page.findViewById(R.id.barDownloader);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // A drag to 6500 ms falls inside row 3, which starts at 6000, so playback restarts at the
        // row's start rather than at the dragged time.
        listener.onProgressChanged(bar, 6500, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, G.currentRow);
        assertAt(6000, page);
        assertEquals(G.highlightTextColor, word(page, 3).getCurrentTextColor());

        // a drag restarts once, where it ends
        int shown = ShadowDialog.getShownDialogs().size();
        // During a touch drag, each progress change is only recorded. Release restarts playback
        // once, which adds a single dialog.
        listener.onStartTrackingTouch(bar);
        for (int ms : new int[]{5000, 4000, 3500}) {
            bar.setProgress(ms);
            listener.onProgressChanged(bar, ms, true);
        }
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The last position, 3500 ms, falls in row 2 (3000 to 6000 ms), so playback is on row 2
        // from 3000 ms.
        assertEquals(2, G.currentRow);
        assertAt(3000, page);
    }

    @Test
    public void imgLanguageTogglesRecitationAndTranslationAndReplays() throws Exception {
        PageActivity page = open(1, 1, 1);
        word(page, 2).performClick();
        waitFor(() -> page.player != null);

        // The click saves PlayModeID 1 at once. The translation file is downloaded on demand, so
        // the wait needs it stored and the player switched to it.
        page.findViewById(R.id.imgLanguage).performClick();
        assertEquals(1, G.prefs.getInt("PlayModeID", 0));
        waitFor(() -> stored("d1_tr.mp3") != null && shadowOf(page.player).getDataSource().equals(source("d1_tr.mp3")));
        assertAt(3000, page); // translation time of row 2

        page.findViewById(R.id.imgLanguage).performClick();
        assertEquals(0, G.prefs.getInt("PlayModeID", 1));
        waitFor(() -> shadowOf(page.player).getDataSource().equals(source("d1_m1.mp3")));
    }

    @Test
    public void playModeTwoAlternatesRecitationAndTranslationRowByRow() throws Exception {
        setPref("PlayModeID", 2);
        PageActivity page = open(1, 1, 1);
        word(page, 2).performClick();
        waitFor(() -> page.player != null);
        assertEquals(source("d1_m1.mp3"), shadowOf(page.player).getDataSource());

        idleFor(2200); // recitation row 2 ends at 4000 ms: its translation follows
        waitFor(() -> stored("d1_tr.mp3") != null && shadowOf(page.player).getDataSource().equals(source("d1_tr.mp3")));
        assertAt(3000, page);
        assertEquals(2, G.currentRow);

        // translation row 2 ends at 6000 ms: recitation goes on at row 3
        for (int i = 0; i < 40 && !shadowOf(page.player).getDataSource().equals(source("d1_m1.mp3")); i++)
            idleFor(100);
        // The loop advances 100 ms at a time, for up to 4 s, until the recitation is back. It
        // should then be at row 3's recitation start, 4000 ms.
        assertEquals(3, G.currentRow);
        assertAt(4000, page);
    }

    @Test
    public void reciterPickerSavesTheChoiceAndReplaysWithIt() throws Exception {
        PageActivity page = open(1, 1, 1);
        word(page, 2).performClick();
        waitFor(() -> page.player != null);

        page.findViewById(R.id.imgMadah).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.panSelectMadah).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tblRow5).getVisibility()); // slot 5 is the translation
        // tblRow2 is saved as R1_Sel 1 and closes the picker. The replay downloads d1_m2.mp3 and
        // starts at that track's time for row 2.
        page.findViewById(R.id.tblRow2).performClick();

        assertEquals(1, G.prefs.getInt("R1_Sel", 0));
        assertEquals(View.GONE, page.findViewById(R.id.panSelectMadah).getVisibility());
        waitFor(() -> stored("d1_m2.mp3") != null && shadowOf(page.player).getDataSource().equals(source("d1_m2.mp3")));
        assertAt(2500, page); // t_time2 of row 2
    }

    @Test
    public void rowWithoutTimingShowsItsMessage() throws Exception {
        PageActivity page = open(1, 2, 6); // row 6 has no times
        page.findViewById(R.id.btnBL).performClick();
        waitFor(() -> page.player != null);

        // The message is shown once. The player exists but does not play, and the player controls
        // stay hidden.
        assertEquals(1, shown(page, R.string.توسط_مداح_قرائت_نشده));
        assertFalse(page.player.isPlaying());
        assertEquals(View.GONE, page.playerLayout.getVisibility());
    }

    @Test
    public void storedFileThePlayerCannotOpenGivesItsMessageAndDoesNotPlay() throws Exception {
        PageActivity page = open(1, 1, 1);
        // Copies an audio file into the app folder on the primary path so no download happens,
        // then makes the shadow player throw IOException when given that source.
        File mp3 = new File(G.storageHelper.getPathsWithPrimaryFirst()[0] + G.appFolder, "d1_m1.mp3");
        Files.copy(new File("stubs/content/recitation.mp3").toPath(), mp3.toPath());
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.toString()), new IOException());
        page.findViewById(R.id.btnBL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown(page, R.string.خطای_دانلود_فایل_صوتی));
        assertFalse(page.player.isPlaying());
        assertEquals(View.GONE, page.playerLayout.getVisibility());
    }

    @Test
    public void leavingByTheTitleLinkStopsTheTrack() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("Doa", 1).putExtra("Page", 1).putExtra("Row", 1);
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, i).setup();
        PageActivity page = controller.get();
        word(page, 2).performClick();
        waitFor(() -> page.player != null);
        assertTrue(page.player.isPlaying());

        // txtDoaFasl finishes the page, but the track stops only once the controller has taken it
        // through pause, stop and destroy.
        page.findViewById(R.id.txtDoaFasl).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(page.player.isPlaying());
    }

    @Test
    public void lockedItemOpensPremiumDialogInsteadOfDownloading() {
        PageActivity page = open(10, 1, 1); // not in G.menuIds
        page.findViewById(R.id.btnBL).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnGoPurchace));
        // Nothing is downloaded and no player is made.
        assertNull(stored("d10_m1.mp3"));
        assertNull(page.player);
    }

    @Test
    public void downloadWithoutNetworkOrWithServerErrorEndsInItsMessage() throws Exception {
        PageActivity page = open(1, 1, 1);
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored for the server-error half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page.findViewById(R.id.btnBL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.عدم_اتصال_به_اینترنت), latestMessage());

        shadowOf(cm).setActiveNetworkInfo(network);
        G.baseUrl = server.baseUrl() + "missing/"; // the server answers 404
        page.findViewById(R.id.btnBL).performClick();
        waitFor(() -> page.getString(R.string.عدم_ارتباط_با_سرور).equals(latestMessage()));
        // The failed download leaves no file behind and no player.
        assertNull(stored("d1_m1.mp3"));
        assertNull(page.player);
    }

    private static void assertSharesAudio(Intent chooser, File mp3) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storedRecitationIsSharedFromTheShareSheetAndTheRecitersList() throws Exception {
        PageActivity page = open(1, 1, 1);
        File mp3 = new File(G.storageHelper.getPathsWithPrimaryFirst()[0] + G.appFolder, "d1_m1.mp3");
        Files.copy(new File("stubs/content/recitation.mp3").toPath(), mp3.toPath());

        // A long press on a word opens the sheet, and grid position 2 is clicked with no view.
        word(page, 1).performLongClick();
        AdapterView<?> items = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        items.performItemClick(null, 2, 0); // itemShareSound
        assertSharesAudio(shadowOf(page).getNextStartedActivity(), mp3);

        // The reciters list of item 1 is expected to share the same stored file from the row of
        // reciter 1.
        Intent reciters = new Intent(page, DownloadListDoaActivity.class).putExtra("DoaId", 1);
        DownloadListDoaActivity list = Robolectric.buildActivity(DownloadListDoaActivity.class, reciters).setup().get();
        ListView lv = list.findViewById(R.id.lstQuran);
        View row = lv.getAdapter().getView(0, null, lv); // reciter 1, whose file is stored
        row.findViewById(R.id.imgRowShare).performClick();
        assertSharesAudio(shadowOf(list).getNextStartedActivity(), mp3);
    }
}
