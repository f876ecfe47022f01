/*
 * Tests the list screen that the MenuID extra fills: a section number lists that section's items,
 * and -100 lists the favourites. Rows are read from the ListView after populating it, and search
 * results are awaited by polling the main looper. Favourites are counted straight from the
 * favorite table in DatabaseHelper.database. Tests check that search ignores the Arabic and
 * Persian forms of yeh and kaf, that a row opens its item's first page, and that the favourite
 * toggle adds and removes rows and shows its crouton.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.DatabaseHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

@RunWith(RobolectricTestRunner.class)
public class DoaListActivityTest {

    private static DoaListActivity openList(int menuId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DoaListActivity.class).putExtra("MenuID", menuId);
        return Robolectric.buildActivity(DoaListActivity.class, i).setup().get();
    }

    private static List<View> rows(DoaListActivity list) {
        ListView lv = list.findViewById(R.id.tab_lv);
        // populateItems makes the ListView create its child rows, so getChildCount matches the
        // visible items.
        shadowOf(lv).populateItems();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(lv.getChildAt(i));
        return out;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txtRowDoaName)).getText().toString();
    }

    // Types into the search box and waits for the filter (it runs on its own thread).
    private static List<View> type(DoaListActivity list, String text, int expectedRows) throws InterruptedException {
        ((EditText) list.findViewById(R.id.tab_inputSearch)).setText(text);
        ListView lv = list.findViewById(R.id.tab_lv);
        // Up to 100 tries of 20 ms, about two seconds, idling the main looper each time so the
        // filter's posted result is applied. If the count is never reached, the rows found are
        // returned anyway.
        for (int i = 0; i < 100 && lv.getAdapter().getCount() != expectedRows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows(list);
    }

    private static long favourites(int docId) {
        // Counts the favorite rows for one item id; the id is bound as a string argument.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.database, "favorite", "fav_id=?", new String[]{"" + docId});
    }

    // Crouton messages are views added to the activity's window
    private static boolean shows(View v, String text) {
        // Walks the view tree depth first and stops at the first TextView whose text matches
        // exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void sectionRowsFilterOnNormalisedTextAndOpenTheItemsFirstPage() throws Exception {
        // Section 4, with the header and two rows checked below.
        DoaListActivity list = openList(4);
        assertEquals("گزیده‌ها", ((TextView) list.findViewById(R.id.txtListHeader)).getText().toString());
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(title(rows.get(0)).startsWith("گزیده ۱"));

        // typed with Arabic yeh and Persian kaf; the title holds Persian yeh and Arabic kaf
        rows = type(list, "نيکی", 1);
        assertEquals(1, rows.size());
        assertTrue(title(rows.get(0)).startsWith("گزیده ۱"));
        // A word found in neither title leaves no rows.
        assertEquals(0, type(list, "نامه", 0).size());
        // Clearing the search brings both rows back.
        rows = type(list, "", 2);
        assertEquals(2, rows.size());

        // The second row is item 10, opened at page 1, row 1.
        rows.get(1).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(10, page.getIntExtra("Doa", 0));
        assertEquals(1, page.getIntExtra("Page", 0));
        assertEquals(1, page.getIntExtra("Row", 0));
    }

    @Test
    public void favouriteToggleAddsAndRemovesAndTheFavouritesListShowsThem() {
        Crouton.cancelAllCroutons(); // one left queued by an earlier test would hold this one back
        DoaListActivity section = openList(1);
        // The second row of section 1 is item 2, whose favourite count is checked next.
        ToggleButton fav = rows(section).get(1).findViewById(R.id.tglFav);
        assertFalse(fav.isChecked());
        // The toggle writes the row at once, so the count is checked before idling; the crouton
        // needs the looper to run.
        fav.performClick();
        assertEquals(1, favourites(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(section.getWindow().getDecorView(), section.getString(R.string.نشان_شد)));

        // -100 lists the favourites instead of a section.
        DoaListActivity favouritesList = openList(-100);
        List<View> rows = rows(favouritesList);
        assertEquals(1, rows.size());
        assertTrue(title(rows.get(0)).startsWith("خطبه ۲"));
        ToggleButton again = rows.get(0).findViewById(R.id.tglFav);
        assertTrue(again.isChecked());
        again.performClick();
        assertEquals(0, favourites(2));
        // A freshly opened favourites list shows the removal.
        assertEquals(0, rows(openList(-100)).size());
    }
}
