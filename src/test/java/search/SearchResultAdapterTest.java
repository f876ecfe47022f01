/*
 * Robolectric tests of how search results are shown and what tapping them does. searchIn builds a
 * new SearchActivity, moves its static pager to a tab and drives that tab's fragment through its
 * static input, button and list fields: 0 is translations, 1 is text, 2 is titles. Every launch
 * check reads the next started intent of the activity held in search, so it must follow the
 * searchIn call it belongs to. pickFromSheet opens a row's bottom sheet and picks a menu item by
 * id; assertOpensPage and sharedText then inspect what that pick started.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {

    /**
     * Reassigned by every searchIn call, so the launch checks always look at the latest activity.
     */
    private Activity search;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens search from the menu on the given tab and searches there. */
    private ListView searchIn(int tab, String query) {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchActivity.viewPager.setCurrentItem(tab);
        // Idling lets pending main-looper work, such as the page change, run before the fragment's
        // static fields are used.
        idle();
        if (tab == 0) {
            TranslationFragment.searchInput.setText(query);
            TranslationFragment.searchButton.performClick();
        } else if (tab == 1) {
            SearchInSectionFragment.searchInput.setText(query);
            SearchInSectionFragment.searchButton.performClick();
        } else {
            SearchFragment.searchInput.setText(query);
            SearchFragment.searchButton.performClick();
        }
        idle();
        // Returns the list of the same fragment the query was typed into.
        return tab == 0 ? TranslationFragment.resultList : tab == 1 ? SearchInSectionFragment.resultList : SearchFragment.resultList;
    }

    private void assertOpensPage(int doc, int page, int row, int select) {
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
        // Each extra defaults to -1, so a missing extra fails against the expected values used
        // here.
        assertEquals(doc, open.getIntExtra("Doa", -1));
        assertEquals(page, open.getIntExtra("Page", -1));
        assertEquals(row, open.getIntExtra("Row", -1));
        assertEquals(select, open.getIntExtra("Select", -1));
    }

    /** Taps the row, checks the sheet's title and items and picks one of them. */
    private void pickFromSheet(View row, int itemId) {
        row.performClick();
        idle();
        // The newest dialog is the sheet that the click just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("خطبه ۱ - در ستایش آفریدگار",
                ((TextView) sheet.findViewById(R.id.bottom_sheet_title)).getText().toString());
        GridView grid = sheet.findViewById(R.id.bottom_sheet_gridview);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            ids.add(((MenuItem) grid.getAdapter().getItem(i)).getItemId());
        assertEquals(List.of(R.id.itemGotoQuran, R.id.itemShareAye), ids);
        // Items are clicked by position, so the order checked above maps an item id to its index;
        // a null view and id 0 are passed.
        grid.performItemClick(null, ids.indexOf(itemId), 0);
        idle();
    }

    private String sharedText() {
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared text sits on that
        // inner intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void titleResultOpensTheFirstPageOfItsItem() {
        ListView list = searchIn(2, "نامه");
        View first = list.getChildAt(0);
        assertEquals("نامه ۱ - در دانش", ((TextView) first.findViewById(R.id.txtRowDoaName)).getText().toString());
        assertEquals("۱", ((TextView) first.findViewById(R.id.txtRowDoaIndex)).getText().toString());
        first.performClick();
        // A title result opens item 3 at page 1, row 1, with Select 0, whereas text results pass
        // Select 1.
        assertOpensPage(3, 1, 1, 0);
        // A title row handles no long press: performLongClick returns false, and the next line
        // finds nothing started.
        assertFalse(first.performLongClick());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void textAndTranslationResultsOfferToOpenTheirPageOrShareTheirText() {
        // row 4 of item 1, on page 2
        ListView list = searchIn(1, "موتها");
        pickFromSheet(list.getChildAt(0), R.id.itemGotoQuran);
        // The text result opens item 1 at page 2, row 4, with Select 1.
        assertOpensPage(1, 2, 4, 1);
        // The same first row is tapped again; a fresh sheet opens, and its share item starts a
        // chooser.
        pickFromSheet(list.getChildAt(0), R.id.itemShareAye);
        assertEquals("فَأَحيا بِهِ الأَرضَ بَعدَ مَوتِها", sharedText());

        // searchIn builds a new activity and replaces search, so sharedText reads this activity's
        // launch.
        list = searchIn(0, "مردنش");
        pickFromSheet(list.getChildAt(0), R.id.itemShareAye);
        assertEquals("پس زمین را پس از مردنش با آن زنده كرد", sharedText());
    }

    @Test
    public void longPressOnATextResultOpensItsPage() {
        ListView list = searchIn(1, "موتها");
        list.getChildAt(0).performLongClick();
        assertOpensPage(1, 2, 4, 1);
    }

    private static String highlighted(View row) {
        // Expects exactly one highlight span on the row's result text and returns the characters
        // it covers.
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.txtRowResult)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void matchedWordsAreHighlightedAlsoAtTheEndOfTheText() {
        // the shown text carries vowel marks that the searched copy lacks
        ListView list = searchIn(1, "السماء");
        // The span covers the whole marked word, vowel marks included, not just as many characters
        // as the query has.
        assertEquals("السَّماء", highlighted(list.getChildAt(0)));
        // "است" ends the translation of row 5 of item 1, the first result
        list = searchIn(0, "است");
        assertEquals("و او باریك‌بین و آگاه است", ((TextView) list.getChildAt(0).findViewById(R.id.txtRowResult)).getText().toString());
        // The match ends at the last character, so the span must end at the text's length, the
        // edge this case checks.
        assertEquals("است", highlighted(list.getChildAt(0)));
    }
}
