/*
 * Robolectric tests of the three search tabs' result counts, paging, empty and unmatched queries,
 * and query matching. openSearch builds SearchActivity, visits tab 1 so every fragment exists, and
 * gathers each fragment's static input, button, count text and list into arrays indexed by tab: 0
 * translations, 1 text, 2 titles. search types into one tab, presses its button and idles the main
 * looper. Each test runs its queries in a set order, because later checks depend on what earlier
 * queries left on screen.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTabsTest {

    private EditText[] inputs;
    private View[] buttons;
    private TextView[] results;
    private ListView[] lists;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens search from the menu (no extras) and visits the text tab, so all three tabs exist. */
    private void openSearch() {
        Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity.viewPager.setCurrentItem(1);
        idle();
        // The arrays follow pager order, so one index picks the matching widgets in every array.
        inputs = new EditText[]{TranslationFragment.searchInput, SearchInSectionFragment.searchInput, SearchFragment.searchInput};
        buttons = new View[]{TranslationFragment.searchButton, SearchInSectionFragment.searchButton, SearchFragment.searchButton};
        results = new TextView[]{TranslationFragment.resultText, SearchInSectionFragment.resultText, SearchFragment.resultText};
        lists = new ListView[]{TranslationFragment.resultList, SearchInSectionFragment.resultList, SearchFragment.resultList};
    }

    private void search(int tab, String query) {
        inputs[tab].setText(query);
        buttons[tab].performClick();
        // Idling runs queued main-looper work before the caller reads the results.
        idle();
    }

    @Test
    public void eachTabCountsItsResultsAndGrowsByFiveAtTheBottom() {
        openSearch();
        // matches of "ر" and of " " in translations (t_translate), text (t_search) and titles (d_title)
        int[] firstCount = {14, 14, 6};
        int[] secondCount = {16, 16, 6};
        for (int tab = 0; tab < 3; tab++) {
            search(tab, "ر");
            assertEquals(firstCount[tab] + " مورد یافت شد", results[tab].getText().toString());
            // a new search starts at 10 rows; each scroll to the bottom adds 5, up to all rows
            search(tab, " ");
            assertEquals(secondCount[tab] + " مورد یافت شد", results[tab].getText().toString());
            ListView list = lists[tab];
            int shown = list.getAdapter().getCount();
            // Traced for tab 0 with 16 results: 10 rows shown, then 15, 16 and 16 again; for
            // titles, with 6 results, the count stays 6 throughout.
            assertEquals(Math.min(10, secondCount[tab]), shown);
            for (int step = 0; step < 3; step++) {
                // Selecting the last shown row scrolls the list to its bottom, and that is what
                // makes the adapter add rows.
                list.setSelection(shown - 1);
                idle();
                assertEquals(Math.min(shown + 5, secondCount[tab]), list.getAdapter().getCount());
                shown = list.getAdapter().getCount();
            }
        }
    }

    @Test
    public void emptyQueryAsksForTextAndKeepsResultsAndNoMatchSaysNotFound() {
        openSearch();
        for (int tab = 0; tab < 3; tab++) {
            search(tab, "ر");
            // An empty query after a successful one raises a message dialog instead of searching.
            search(tab, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("عبارت جستجو را وارد فرمایید",
                    ((TextView) dialog.findViewById(R.id.txtDetailText)).getText().toString());
            // Presses the dialog's OK button; the earlier list is still visible afterwards.
            dialog.findViewById(R.id.btnOK).performClick();
            assertEquals(View.VISIBLE, lists[tab].getVisibility());

            // A query with no match shows the count text and hides the list.
            search(tab, "قرآن");
            assertEquals("موردی یافت نشد", results[tab].getText().toString());
            assertEquals(View.VISIBLE, results[tab].getVisibility());
            assertEquals(View.GONE, lists[tab].getVisibility());
        }
    }

    @Test
    public void queryIsNormalisedAndWholeWordMatchesOnlySeparateWords() {
        openSearch();
        // typed with Arabic yeh (U+064A) and Persian keheh (U+06A9); stored as U+06CC and U+0643
        search(1, "في\u06a9");
        // A single result shows that the typed letters are mapped to the stored ones before
        // matching.
        assertEquals("1 مورد یافت شد", results[1].getText().toString());

        search(1, "خیر");
        assertEquals("4 مورد یافت شد", results[1].getText().toString());
        // Turns on whole-word matching for the text tab only; the same query then drops from 4
        // results to 2, since matches inside longer words no longer count.
        SearchInSectionFragment.wholeWordCheck.performClick();
        search(1, "خیر");
        assertEquals("2 مورد یافت شد", results[1].getText().toString());
    }
}
