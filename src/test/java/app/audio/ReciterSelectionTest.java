package app.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReciterSelectionTest {

    private static Doa inList(int faslId, int docId) {
        for (Doa d : Doa.loadList(faslId))
            if (d.docId == docId)
                return d;
        throw new AssertionError("item " + docId + " not listed in " + faslId);
    }

    @Test
    public void reciterChosenForAnItemIsReadBackByEveryLoaderOfThatItem() {
        // item 2 (section 1): the second reciter
        Doa.loadDoc(2).select(1);
        Doa.loadDoc(2).markFavorite();

        assertEquals(1, Doa.loadDoc(2).selectedIndex);
        Doa listed = inList(1, 2);
        assertEquals(1, listed.selectedIndex);
        assertEquals("d2_m2", listed.selectedFile);
        assertEquals("d2_m2", inList(-100, 2).selectedFile);
        assertEquals("d2_m2", inList(-1, 2).selectedFile);
        // the other item of the section keeps the first reciter
        assertEquals("d1_m1", inList(1, 1).selectedFile);
        // row 3's start time on the second reciter's track
        assertEquals(5000, TextRecord.loadText(3, 2).selectedTime);
        assertEquals(5000, TextRecord.loadPage(2, 1).get(2).selectedTime);

        // the download screen's choice (MadahListAdapter passes the item id)
        Doa.saveSelection(0, 2);
        assertEquals("d2_m1", inList(1, 2).selectedFile);
        assertEquals(4000, TextRecord.loadText(3, 2).selectedTime);
    }
}
