/*
 * Exercises the reading page under Robolectric. It covers drawing a page word by word, page turns,
 * the translation pane's three modes and bookmarks. It also covers share and search from the
 * bottom sheet, the help panel, the premium dialog of a locked item, opening by web link, and each
 * screen's slot in G. Pages open through an intent with Doa, Page and Row extras. Word views are
 * found by the TextRecord tag each carries, so checks go by row number rather than view position.
 * Prefs and G fields set before or during a test steer the page, and the tests read G and G.prefs
 * back to check what it saved.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.audio.TextRecord;
import app.common.DatabaseHelper;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    /**
     * MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay, so any
     * sound the page plays can be prepared.
     */
    @Before
    public void rawSoundsPlay() {
        // the host has no media decoder: every sound (page-flip sounds) plays as one second of audio
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs everything due on the main looper now, so posted work such as dialogs and redraws is
     * done before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses commit rather than apply, so the value is written before the next activity reads it.
     */
    private static void prefs(String key, int value) {
        G.prefs.edit().putInt(key, value).commit();
    }

    /**
     * Select 0 is passed along with the position. The looper is idled after setup so work posted
     * during start has run before the test looks for words.
     */
    private static PageActivity open(int doa, int page, int row) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("Doa", doa).putExtra("Page", page).putExtra("Row", row).putExtra("Select", 0);
        PageActivity a = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        idle();
        return a;
    }

    // The first word view drawn for the row, or null.
    private static TextView wordOfRow(Activity a, int row) {
        // Lines are scanned top to bottom and each line's children from last to first. Only views
        // tagged with a TextRecord of the wanted row match, so headers and other views are
        // skipped.
        ViewGroup panel = a.findViewById(R.id.panQuranText);
        for (int i = 0; i < panel.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) panel.getChildAt(i);
            for (int j = line.getChildCount() - 1; j >= 0; j--)
                if (line.getChildAt(j).getTag() instanceof TextRecord && ((TextRecord) line.getChildAt(j).getTag()).row == row)
                    return (TextView) line.getChildAt(j);
        }
        return null;
    }

    // Picks the item with the given menu id on the bottom sheet shown last.
    private static void pickSheetItem(int itemId) {
        // The sheet must be the dialog shown last and still showing, which catches a long press
        // that opened no sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        ListAdapter adapter = grid.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            // Only grid entries that are MenuItems are compared by id. The click passes the item's
            // id, then idles, so the action's intent or dialog exists on return.
            if (adapter.getItem(p) instanceof MenuItem && ((MenuItem) adapter.getItem(p)).getItemId() == itemId) {
                grid.performItemClick(adapter.getView(p, null, grid), p, itemId);
                idle();
                return;
            }
        }
        // Fails the test instead of returning silently when the sheet has no such item.
        throw new AssertionError("no sheet item " + itemId);
    }

    /**
     * Sharing goes out as a chooser, so the text is read from the intent it wraps under
     * EXTRA_INTENT.
     */
    private static String sharedText(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Reads the text of the message dialog shown last.
     */
    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString();
    }

    @Test
    public void pageIsDrawnWordByWordAndTurnsToNextAndPreviousPage() {
        PageActivity a = open(1, 1, 1);
        assertEquals("الحَمدُ", wordOfRow(a, 1).getText().toString());
        assertEquals(a.pageData.title, ((TextView) a.findViewById(R.id.textViewSuraName)).getText().toString());
        // Page 1 shows no previous-page link.
        assertEquals(View.GONE, a.findViewById(R.id.textViewPrePage).getVisibility());

        a.findViewById(R.id.textViewNextPage).performClick();
        idle();
        // Turning the page saves CurrentPage 2 and sets G.currentRow to 4. Page 2 holds row 6 but
        // not row 1, and its hidden next-page link marks it as the last page.
        assertEquals(2, G.prefs.getInt("CurrentPage", 0));
        assertEquals(4, G.currentRow);
        assertNotNull(wordOfRow(a, 6));
        assertNull(wordOfRow(a, 1));
        assertEquals(View.GONE, a.findViewById(R.id.textViewNextPage).getVisibility());

        a.findViewById(R.id.textViewPrePage).performClick();
        idle();
        assertNotNull(wordOfRow(a, 1));
    }

    @Test
    public void translationPaneFollowsItsThreeModes() {
        // SmartShortActionID 0 turns the smart action off, so the taps below do not start the
        // row's audio.
        prefs("SmartShortActionID", 0);
        PageActivity a = open(1, 1, 1);
        View pane = a.findViewById(R.id.content_translate);
        TextView detail = a.findViewById(R.id.txtDetail);

        // Mode 0 hides the pane and its drag handle.
        G.detailNoneAyePage = 0;
        wordOfRow(a, 2).performClick();
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.handle).getVisibility());

        // Mode 1 shows only the tapped row's translation, and the upper child of split_view takes
        // G.tarjomePosition as its height.
        G.detailNoneAyePage = 1;
        wordOfRow(a, 2).performClick();
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals("و شب را آرامش و روز را هنگام كار قرار داد", detail.getText().toString());
        View upper = ((ViewGroup) a.findViewById(R.id.split_view)).getChildAt(0);
        assertEquals(G.tarjomePosition, upper.getLayoutParams().height);

        // Mode 2 shows the whole page's translation, starting from row 1, with exactly one color
        // span, covering row 3's text including its trailing space.
        G.detailNoneAyePage = 2;
        wordOfRow(a, 3).performClick();
        Spanned all = (Spanned) detail.getText();
        assertTrue(all.toString().startsWith("ستایش خدای"));
        ForegroundColorSpan[] spans = all.getSpans(0, all.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("و از آسمان آبی پاك فرو فرستاد ",
                all.subSequence(all.getSpanStart(spans[0]), all.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void bookmarkIsSavedRestoredAndCleared() {
        // Saves a bookmark from item 1, page 2, row 4.
        open(1, 2, 4).findViewById(R.id.imgBookmark).performClick();
        assertEquals(1, G.prefs.getInt("BookMarkDoa", 0));
        assertEquals(2, G.prefs.getInt("BookMarkPage", 0));
        assertEquals(4, G.prefs.getInt("BookMarkRow", 0));

        // The same page opened at another row shows the bookmarked icon. Clicking it clears
        // BookMarkDoa to 0 and switches the icon back.
        ImageView mark = open(1, 2, 5).findViewById(R.id.imgBookmark);
        assertEquals(R.drawable.bookmark_bookmarked, shadowOf(mark.getDrawable()).getCreatedFromResId());
        mark.performClick();
        assertEquals(0, G.prefs.getInt("BookMarkDoa", -1));
        assertEquals(R.drawable.bookmarked_handset, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wordAndTranslationShareSheetsShareRowPageAndSearch() {
        // DetailNoneAyePage 1, so txtDetail holds a single row's translation for the second set of
        // long presses.
        prefs("DetailNoneAyePage", 1);
        PageActivity a = open(1, 1, 2);

        // On a word, the sheet's row share gives row 3's text, and page share gives three lines.
        // Sound share finds no stored file and shows the not-found message.
        wordOfRow(a, 3).performLongClick();
        pickSheetItem(R.id.itemShareTarjomeFaraz);
        assertEquals("وَأَنزَلَ مِنَ السَّماءِ ماءً طَهوراً", sharedText(a));
        wordOfRow(a, 3).performLongClick();
        pickSheetItem(R.id.itemShareTarjomePage);
        assertEquals(3, sharedText(a).split("\n").length);
        wordOfRow(a, 3).performLongClick();
        pickSheetItem(R.id.itemShareSound);
        assertEquals(a.getString(R.string.فایل_یافت_نشد), latestMessage());

        // txtDetail still shows row 2, the row the page opened at, because the long presses on
        // words changed no row. Its row share joins text and translation with a newline, and its
        // page share puts a blank line between rows.
        a.findViewById(R.id.txtDetail).performLongClick();
        pickSheetItem(R.id.itemShareTarjomeFaraz);
        assertEquals("وَجَعَلَ اللَّيلَ سَكَناً وَالنَّهارَ مَعاشاً\nو شب را آرامش و روز را هنگام كار قرار داد", sharedText(a));
        a.findViewById(R.id.txtDetail).performLongClick();
        pickSheetItem(R.id.itemShareTarjomePage);
        assertTrue(sharedText(a).contains("طَهوراً\nو از آسمان آبی پاك فرو فرستاد\n\n"));
        a.findViewById(R.id.txtDetail).performLongClick();
        pickSheetItem(R.id.itemSearchTarjome);
        // The search action is expected to start SearchActivity for a result, on tab 0, with item
        // 1 as DOA_ID.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("ACTIVE_TAB", -1));
        assertEquals(1, search.getIntExtra("DOA_ID", -1));
    }

    @Test
    public void helpPanelSearchBoxAndSettingsButton() {
        PageActivity a = open(1, 1, 1);
        View help = a.findViewById(R.id.pHelp);
        // The help panel is hidden on the first open, btnTL shows it, and back hides it instead of
        // finishing the page.
        assertEquals(View.GONE, help.getVisibility());
        a.findViewById(R.id.btnTL).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(a.isFinishing());
        // shown by itself on the second opening
        assertEquals(View.VISIBLE, open(1, 1, 1).findViewById(R.id.pHelp).getVisibility());

        // The search box starts search for a result on tab 1. A result that carries Row 5 is
        // expected to move the page to page 2 and row 5.
        a.findViewById(R.id.txtSearch).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(1, search.getIntExtra("ACTIVE_TAB", -1));
        // a row picked in the search opens its page
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Row", 5));
        assertEquals(2, G.currentPage);
        assertEquals(5, G.currentRow);

        // btnBR starts the settings screen for a result.
        a.findViewById(R.id.btnBR).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void lockedItemAudioOpensPremiumDialog() {
        // Item 10 is locked, so a tap on its word opens the premium dialog with the disable
        // button. That button saves SmartShortActionID 0 and shows a message.
        PageActivity a = open(10, 1, 1);
        wordOfRow(a, 1).performClick();
        idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btnDisableSmartAction).getVisibility());
        premium.findViewById(R.id.btnDisableSmartAction).performClick();
        assertEquals(0, G.prefs.getInt("SmartShortActionID", 1));
        assertEquals(a.getString(R.string.غیرفعال_شدن_قلم_هوشمند), latestMessage());

        // btnBL shows the same dialog object again, this time without the disable button. Each
        // later press reopens it for one button: purchase, close and demo.
        a.findViewById(R.id.btnBL).performClick();
        idle();
        assertTrue(premium.isShowing());
        assertEquals(View.GONE, premium.findViewById(R.id.btnDisableSmartAction).getVisibility());
        premium.findViewById(R.id.btnGoPurchace).performClick();
        assertEquals(MahsulatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnBL).performClick();
        premium.findViewById(R.id.btnClose).performClick();
        assertFalse(premium.isShowing());
        a.findViewById(R.id.btnBL).performClick();
        // Demo is expected to start item 1 and finish this page.
        premium.findViewById(R.id.btnDemo).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("Doa", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void dataUriOpensItemNamedByItsFirstSegment() {
        // The link must resolve to PageActivity, and that activity must be exported. The first
        // path segment, 3, is expected to pick the item, whose title and saved CurrentDoa are
        // checked.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://nahj.example/3/a")).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(PageActivity.class.getName(), screen.name);
        assertTrue(screen.exported);
        // Points the intent at the resolved class, so buildActivity launches it with the link as
        // its data.
        link.setClassName(screen.packageName, screen.name);
        PageActivity a = Robolectric.buildActivity(PageActivity.class, link).setup().get();
        assertEquals("نامه ۱", ((TextView) a.findViewById(R.id.txtDoaName)).getText().toString());
        assertEquals(3, G.prefs.getInt("CurrentDoa", 0));
        assertNotNull(wordOfRow(a, 2));

        // A new link while the page is open is expected to start a fresh page for item 2 and
        // finish this one.
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://nahj.example/2")));
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("Doa", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareOfTheCurrentRowCountsFromThePagesFirstRow() {
        // item 3's page opens with a heading row that is not main text
        ContentValues heading = new ContentValues();
        heading.put("t_mainText", 1);
        // Changes row 1 of item 3 directly in the text table before the page opens, so the page
        // reads the changed value.
        DatabaseHelper.database.update("text", heading, "d_id=? AND t_row=?", new String[]{"3", "1"});
        prefs("DetailNoneAyePage", 1);
        PageActivity a = open(3, 1, 2);
        a.findViewById(R.id.txtDetail).performLongClick();
        pickSheetItem(R.id.itemShareTarjomeFaraz);
        assertEquals("العِلمُ يَحرُسُكَ وَأَنتَ تَحرُسُ المالَ\nدانش تو را نگاه می‌دارد و تو مال را", sharedText(a));
    }

    @Test
    public void screensRegisterInTheirOwnSlotsSoFinishAllClosesThem() {
        // Opens the index, a menu that is destroyed at once, a page and settings. Each of the
        // three live screens must sit in its own G slot. After finishAllActivities all three are
        // finishing. Destroying settings then empties only its own slot and leaves G.pageActivity
        // in place.
        FehrestActivity index = Robolectric.buildActivity(FehrestActivity.class).setup().get();
        Robolectric.buildActivity(MenuActivity.class).setup().destroy();
        PageActivity a = open(1, 1, 1);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(index, G.fehrestActivity);
        assertEquals(a, G.pageActivity);
        assertEquals(settings.get(), G.settingActivity);
        G.finishAllActivities();
        assertTrue(index.isFinishing() && a.isFinishing() && settings.get().isFinishing());
        settings.destroy();
        assertEquals(a, G.pageActivity);
        assertNull(G.settingActivity);
    }
}
