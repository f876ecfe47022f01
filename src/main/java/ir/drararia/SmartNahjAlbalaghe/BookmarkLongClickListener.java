/*
 * Long-pressing a main-text word opens the bookmark_menu_page bottom sheet, titled with the first
 * page record's document title. BookmarkMenuClickListener handles the chosen item, using this
 * listener's activity, the pressed record and the page rows.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;

import app.audio.TextRecord;

class BookmarkLongClickListener implements View.OnLongClickListener {

    final PageActivity activity;
    final ArrayList<TextRecord> rows;
    final TextRecord textRecord;

    BookmarkLongClickListener(PageActivity activity, TextRecord textRecord, ArrayList<TextRecord> rows) {
        this.activity = activity;
        this.textRecord = textRecord;
        this.rows = rows;
    }

    public boolean onLongClick(View view) {

        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.sheet(R.menu.bookmark_menu_page);
        builder.listener(new BookmarkMenuClickListener(this));
        builder.title(rows.get(0).docTitle);
        builder.show();
        // Returning true consumes the long press, so no tap follows it.
        return true;

    }
}
