/*
 * Drives the search screen in Robolectric, reading its state through static fields. Those fields
 * are SearchActivity.viewPager and the fragments' widgets, which always refer to the most recently
 * built activity. Opened from the menu, search shows three tabs starting at index 2 and remembers
 * the last tapped tab under SearchActiveTab. The help panel follows the visit count and is closed
 * by back before the screen finishes. Opened from the reader for result 550, search shows two tabs
 * limited to one item. The picked row's number is returned, and the reader turns it into
 * CurrentPage and CurrentRow.
 */
package ir.drararia.SmartNahjAlbalaghe.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.MenuActivity;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;
import search.SearchInSectionFragment;
import search.TranslationFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs the tasks posted to the main looper so the UI has settled before a test asserts on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tab labels live in each tab's custom TextView, not in the tab's own text.
     */
    private static String tabText(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
    }

    @Test
    public void menuOpensThreeTabsAtTitlesThenTheLastTabUsed() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.m3).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        TabLayout tabs = search.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ترجمه", tabText(tabs, 0));
        assertEquals("متن", tabText(tabs, 1));
        assertEquals("عناوین", tabText(tabs, 2));
        assertEquals(2, SearchActivity.viewPager.getCurrentItem());

        // Clicking the tab's view selects it the way a tap would, and the selection is saved under
        // SearchActiveTab.
        tabs.getTabAt(0).view.performClick();
        idle();
        assertEquals(0, G.prefs.getInt("SearchActiveTab", -1));
        // A second activity built from the same intent replaces the static viewPager, so it should
        // reopen at the saved tab 0.
        Robolectric.buildActivity(SearchActivity.class, open).setup();
        assertEquals(0, SearchActivity.viewPager.getCurrentItem());
    }

    @Test
    public void helpPanelOpensOnSecondVisitAndOnItsButtonAndBackClosesItFirst() {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // On the first visit help is hidden until btnTL is clicked.
        assertEquals(View.GONE, first.findViewById(R.id.pHelp).getVisibility());
        first.findViewById(R.id.btnTL).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.pHelp).getVisibility());

        // The visit count carries across activity instances, so the order of these three launches
        // decides what each one shows.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View help = second.findViewById(R.id.pHelp);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The first back key only hides the panel, and the activity keeps running. The second back
        // key finishes it.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(second.isFinishing());
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());

        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // By the third visit help no longer opens by itself.
        assertEquals(View.GONE, third.findViewById(R.id.pHelp).getVisibility());
    }

    /** Opens the reader at doc 1, page 1. */
    private static PageActivity openPage() {
        // Doa, Page, Row and Select are all 1: item 1, page 1, row 1.
        Intent in = new Intent(G.appContext, PageActivity.class)
                .putExtra("Doa", 1).putExtra("Page", 1).putExtra("Row", 1).putExtra("Select", 1);
        return Robolectric.buildActivity(PageActivity.class, in).setup().get();
    }

    @Test
    public void searchFromPageIsLimitedToItsItemAndThePickedRowMovesThePage() {
        PageActivity page = openPage();
        page.findViewById(R.id.txtSearch).performClick();
        // The reader asks for a result with request code 550, the text tab (ACTIVE_TAB 1) and its
        // own item in DOA_ID.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(550, asked.requestCode);
        assertEquals(1, asked.intent.getIntExtra("ACTIVE_TAB", -1));
        assertEquals(1, asked.intent.getIntExtra("DOA_ID", -1));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        TabLayout tabs = search.findViewById(R.id.tabs);
        // Opened for one item, search shows only two tabs and starts at index 1.
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, SearchActivity.viewPager.getCurrentItem());
        assertEquals("جستجو در خطبه ۱ - در ستایش آفریدگار", SearchInSectionFragment.titleText.getText().toString());

        // "ال" is in 13 rows of 7 items; rows 1-5 of item 1, row 4 on page 2
        SearchInSectionFragment.searchInput.setText("ال");
        SearchInSectionFragment.searchButton.performClick();
        idle();
        ListView list = SearchInSectionFragment.resultList;
        // Only item 1's rows are counted, so 5 of the 13 matches are listed.
        assertEquals("5 مورد یافت شد", SearchInSectionFragment.resultText.getText().toString());
        // ListView only holds views for visible positions. setSelection(3) brings the fourth
        // result on screen, and subtracting the first visible position turns position 3 into a
        // child index.
        list.setSelection(3);
        idle();
        list.getChildAt(3 - list.getFirstVisiblePosition()).performClick();
        // Picking a row returns at once, without opening a bottom sheet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheet);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent picked = shadowOf(search).getResultIntent();
        // The fourth result, position 3, is row 4.
        assertEquals(4, picked.getIntExtra("Row", -1));

        // When the result is fed back to the reader, row 4 on page 2 becomes CurrentPage 2 and
        // CurrentRow 4.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(2, G.prefs.getInt("CurrentPage", 0));
        assertEquals(4, G.prefs.getInt("CurrentRow", 0));
    }

    @Test
    public void translationSheetOfThePageOpensTheTranslationTabOfItsItem() {
        PageActivity page = openPage();
        // Long-pressing the text opens a bottom sheet. The loop finds the search-translation entry
        // by item id rather than by position.
        page.findViewById(R.id.txtDetail).performLongClick();
        idle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == R.id.itemSearchTarjome)
                grid.performItemClick(null, i, i);
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(550, asked.requestCode);
        // ACTIVE_TAB 0 selects the translation tab.
        assertEquals(0, asked.intent.getIntExtra("ACTIVE_TAB", -1));

        Robolectric.buildActivity(SearchActivity.class, asked.intent).setup();
        assertEquals(0, SearchActivity.viewPager.getCurrentItem());
        assertEquals("جستجو در خطبه ۱ - در ستایش آفریدگار", TranslationFragment.titleText.getText().toString());
        // "را" is in the translation of 5 rows, 3 of them in item 1
        TranslationFragment.searchInput.setText("را");
        TranslationFragment.searchButton.performClick();
        idle();
        // Only 3 of the 5 matching translations belong to item 1.
        assertEquals("3 مورد یافت شد", TranslationFragment.resultText.getText().toString());
    }
}
