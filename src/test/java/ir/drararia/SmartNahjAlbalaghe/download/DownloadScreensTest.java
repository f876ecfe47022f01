/*
 * Exercises the download screens against a local ContentServer. The server is started before each
 * test, and the static base URL is pointed at it. Every media source is faked to prepare at once
 * with a three-second duration. The tabbed screen opens on the items tab. There the tests filter
 * items by a search digit and download a row's missing files. The tests also open two lists for
 * result: the reciters of one item (request 900) and the items of one reciter (request 800). Both
 * lists refuse download-all while locked but still download single rows. Files are checked through
 * PageAudioTest.stored.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import static ir.drararia.SmartNahjAlbalaghe.PageAudioTest.latestMessage;
import static ir.drararia.SmartNahjAlbalaghe.PageAudioTest.stored;
import static ir.drararia.SmartNahjAlbalaghe.PageAudioTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.audio.Doa;
import app.doa.download.DoaCategory1Fragment;
import app.doa.download.DoaDownloadAdapter;
import app.doa.download.MadahCategoryFragment;
import app.doa.download.MadahListAdapter;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    /**
     * A new server is started for each test and stopped after it, so every test downloads from its
     * own instance.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        // G.baseUrl is static, so every screen built afterwards sends its requests to this server.
        G.baseUrl = server.baseUrl();
        // MediaInfo(3000, 0) gives every data source a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clearing it also means the later check reads the player created by this test's own
        // sample click.
        MadahListAdapter.player = null; // static, left over from other tests
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idling after setup runs the posted fragment work, so the tab fragments and their static
     * adapters exist before a test touches them.
     */
    private static DownloadActivity openTabs() {
        DownloadActivity tabs = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached.
     */
    private static View fragmentView(DownloadActivity tabs, Class<? extends Fragment> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    /**
     * Icon state is compared pixel by pixel with an asset bitmap via sameAs. A row shows
     * reciter_dis artwork before its file is stored and reciter artwork after.
     */
    private static boolean shows(View row, int id, String asset) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().sameAs(Doa.loadAssetBitmap(asset));
    }

    @Test
    public void itemTabsFilterAndDownloadTheMissingFilesOfARow() throws Exception {
        DownloadActivity tabs = openTabs();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Four tabs exist. The items tab is index 2, and it is the one selected on opening.
        assertEquals(4, tabLayout.getTabCount());
        assertEquals(tabs.getString(R.string.خطبه_ها), ((TextView) tabLayout.getTabAt(2).getCustomView()).getText().toString());
        assertEquals(2, DownloadActivity.viewPager.getCurrentItem());

        View tab = fragmentView(tabs, DoaCategory1Fragment.class);
        DoaDownloadAdapter adapter = DoaCategory1Fragment.adapter;
        assertEquals(2, adapter.getCount()); // items 1 and 2 of section 1
        ((EditText) tab.findViewById(R.id.tab_inputSearch)).setText("۲");
        // Typing the Persian digit two leaves only item 2. The filtered count is awaited with
        // waitFor rather than asserted straight away.
        waitFor(() -> adapter.getCount() == 1);
        assertEquals(2, adapter.items.get(0).docId);
        ((EditText) tab.findViewById(R.id.tab_inputSearch)).setText("");
        waitFor(() -> adapter.getCount() == 2);

        ListView list = tab.findViewById(R.id.lstQuran);
        // A null convertView makes the adapter build a fresh row, so the icons reflect the
        // currently stored files.
        View row = adapter.getView(0, null, list);
        assertTrue(shows(row, R.id.imgDownloadArabic, "reciter_dis/a1.png"));
        // Clicking the whole row fetches both missing files of item 1, reciter 1's recording and
        // the translation. The test then waits for the success message.
        row.performClick();
        waitFor(() -> tabs.getString(R.string.دانلود_موفق).equals(latestMessage()));
        assertNotNull(stored("d1_m1.mp3"));
        assertNotNull(stored("d1_tr.mp3"));
        // A new row is built after the download so both icons can be checked in their stored
        // state.
        row = adapter.getView(0, null, list);
        assertTrue(shows(row, R.id.imgDownloadArabic, "reciter/a1.png"));
        assertTrue(shows(row, R.id.imgDownloadFarsi, "reciter/a4.png"));

        adapter.getView(1, null, list).findViewById(R.id.imgDownloadFarsi).performClick(); // item 2's translation only
        waitFor(() -> stored("d2_tr.mp3") != null);
        // Null proves the translation icon fetched only the translation, not the recitation.
        assertNull(stored("d2_m1.mp3"));
    }

    @Test
    public void recitersOfOneItemOpenFromItsRowAndRefuseDownloadAllWhileLocked() throws Exception {
        DownloadActivity tabs = openTabs();
        ListView parent = new ListView(tabs);
        // A long press on item 1's row opens its reciter list for result, with request code 900
        // and DoaId 1.
        DoaCategory1Fragment.adapter.getView(0, null, parent).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(900, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("DoaId", 0));

        // The list is built from the started intent so it receives the same DoaId.
        DownloadListDoaActivity reciters = Robolectric.buildActivity(DownloadListDoaActivity.class, started.intent).setup().get();
        ListView list = reciters.findViewById(R.id.lstQuran);
        assertEquals(4, list.getAdapter().getCount()); // three reciters and the translation
        // While downloads are locked, download-all only shows the limit message.
        reciters.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(reciters.getString(R.string.محدودیت_دانلود), latestMessage());

        View row = list.getAdapter().getView(1, null, list); // reciter 2, not stored
        // The share icon stays invisible until that reciter's file is stored, and becomes visible
        // after the download.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgRowShare).getVisibility());
        row.performClick();
        waitFor(() -> reciters.getString(R.string.دانلود_موفق).equals(latestMessage()));
        assertNotNull(stored("d1_m2.mp3"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgRowShare).getVisibility());
        // Delivering RESULT_OK back to the tabs screen mimics the list closing.
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void itemsOfOneReciterOpenFromTheRecitersTabAndRefuseDownloadAllWhileLocked() throws Exception {
        DownloadActivity tabs = openTabs();
        MadahListAdapter reciters = MadahCategoryFragment.adapter;
        assertEquals(4, reciters.getCount());
        View row = reciters.getView(0, null, new ListView(tabs));
        row.findViewById(R.id.imgRowPlaySample).performClick(); // the reciter's sample sound
        // The sample click creates the static player from raw resource sample1.
        assertEquals(R.raw.sample1, shadowOf(MadahListAdapter.player).getSourceResId());
        // A plain click on reciter 1's row opens that reciter's items for result, with request
        // code 800 and MadahId 1.
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(800, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("MadahId", 0));

        DownloadListMadahActivity items = Robolectric.buildActivity(DownloadListMadahActivity.class, started.intent).setup().get();
        ListView list = items.findViewById(R.id.lstQuran);
        assertEquals(3, list.getAdapter().getCount()); // items 1, 2 and 10
        items.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(items.getString(R.string.محدودیت_دانلود), latestMessage());

        list.getAdapter().getView(0, null, list).performClick(); // item 1: reciter 1's file and the translation
        waitFor(() -> items.getString(R.string.دانلود_موفق).equals(latestMessage()));
        assertNotNull(stored("d1_m1.mp3"));
        assertNotNull(stored("d1_tr.mp3"));
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_OK, null);
    }
}
