/*
 * Tests the index screen. Its eight tiles open the list screen for sections 1 to 4, two tiles per
 * section. Its bookmark and last-read entries open the page the reader saved, or show a dialog
 * when nothing was saved. The bookmark test first opens the reader on item 1, page 2, row 4,
 * bookmarks that place and turns back a page, so the index has both places to read.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FehrestActivityTest {

    private static FehrestActivity openIndex() {
        return Robolectric.buildActivity(FehrestActivity.class).setup().get();
    }

    @Test
    public void tilesOpenTheListsOfSectionsOneToFour() {
        FehrestActivity index = openIndex();
        int[] tiles = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8};
        for (int t = 0; t < tiles.length; t++) {
            index.findViewById(tiles[t]).performClick();
            Intent list = shadowOf(index).getNextStartedActivity();
            assertEquals(DoaListActivity.class.getName(), list.getComponent().getClassName());
            // Integer division pairs the tiles: t of 0 and 1 gives section 1, and t of 6 and 7
            // gives section 4.
            assertEquals(t / 2 + 1, list.getIntExtra("MenuID", 0));
        }
    }

    @Test
    public void bookmarkAndLastReadOpenThePagesTheReaderSaved() {
        G.prefs.edit().putBoolean("PlayFlip", false).commit(); // no page-flip sound
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("Doa", 1).putExtra("Page", 2).putExtra("Row", 4);
        PageActivity reader = Robolectric.buildActivity(PageActivity.class, page).setup().get();
        // Bookmarks item 1 at page 2, row 4.
        reader.findViewById(R.id.imgBookmark).performClick();
        // Turning back a page leaves page 1, row 1 as the last place read, as the assertions below
        // show.
        reader.findViewById(R.id.textViewPrePage).performClick();
        // Lets the reader's posted work finish before the index reads the saved places.
        shadowOf(Looper.getMainLooper()).idle();

        FehrestActivity index = openIndex();
        index.findViewById(R.id.txtBookmark).performClick();
        Intent bookmark = shadowOf(index).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), bookmark.getComponent().getClassName());
        assertEquals(1, bookmark.getIntExtra("Doa", 0));
        assertEquals(2, bookmark.getIntExtra("Page", 0));
        assertEquals(4, bookmark.getIntExtra("Row", 0));
        index.findViewById(R.id.txtLastRead).performClick();
        Intent lastRead = shadowOf(index).getNextStartedActivity();
        assertEquals(1, lastRead.getIntExtra("Doa", 0));
        assertEquals(1, lastRead.getIntExtra("Page", 0));
        assertEquals(1, lastRead.getIntExtra("Row", 0));
    }

    @Test
    public void withNothingSavedBookmarkAndLastReadShowTheirMessages() {
        FehrestActivity index = openIndex();
        index.findViewById(R.id.txtBookmark).performClick();
        assertEquals(index.getString(R.string.نشانه_ثبت_نشده), message());
        index.findViewById(R.id.txtLastRead).performClick();
        assertEquals(index.getString(R.string.عدم_وجود_آخرین_مطالعه), message());
        // Neither click starts a screen when nothing was saved.
        assertEquals(null, shadowOf(index).getNextStartedActivity());
    }

    private static String message() {
        // Both messages appear in the latest dialog's detail text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString();
    }
}
