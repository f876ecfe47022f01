/*
 * Holds one row of a document's text with its audio cue times, and reads and searches such rows in
 * the shared SQLite database held by DatabaseHelper. Rows belong to a document through d_id and
 * are placed by t_row and t_page. Each row carries fifteen cue columns, t_time1 to t_time15, plus
 * t_time_translate. The static queries map between rows, pages and playback times in both
 * directions, and the searches return id pairs for matches. Index arguments are zero-based and
 * select the column t_time(index+1).
 */
package app.audio;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartNahjAlbalaghe.G;

import app.common.AppUtils;
import app.common.DatabaseHelper;

import java.util.ArrayList;

public class TextRecord {
    /**
     * Display text: loadText always uses the original with '#' and '$' stripped, while loadPage
     * uses that only for main rows and the translation otherwise.
     */
    public String text;
    public String translate;
    public String search;
    public int docId;
    public int row;
    public int hasText;
    public int mainText;
    public int page;
    /**
     * The fifteen cue times from t_time1 to t_time15; index 0 holds t_time1.
     */
    public int[] times;
    public String docTitle;
    /**
     * The entry of times chosen by the document's selection preference.
     */
    public int selectedTime;

    public TextRecord(int row, String text, String search, String translate, int mainText, int hasText, int page, int[] times, int selectedTime, int docId, String docTitle) {
        this.row = row;
        this.text = text;
        this.search = search;
        this.translate = translate;
        this.mainText = mainText;
        this.hasText = hasText;
        this.page = page;
        this.times = times;
        this.selectedTime = selectedTime;
        this.docId = docId;
        this.docTitle = docTitle;
    }

    /**
     * Returns the record for one row of one document, or null when nothing matches; if several
     * rows match, the last one read wins.
     */
    public static TextRecord loadText(int textRow, int docId) {
        final SQLiteDatabase db = DatabaseHelper.database;
        final String query = "SELECT * FROM [text] t INNER JOIN  doa d ON t.d_id = d.d_id  where t_row=" + textRow + " and t.d_id=" + docId;
        Cursor result = db.rawQuery(query, null);
        TextRecord record = null;
        if (result.getCount() > 0) {
            while (result.moveToNext()) {
                int[] times = new int[]{result.getInt(result.getColumnIndex("t_time1")), result.getInt(result.getColumnIndex("t_time2")), result.getInt(result.getColumnIndex("t_time3")), result.getInt(result.getColumnIndex("t_time4")), result.getInt(result.getColumnIndex("t_time5")), result.getInt(result.getColumnIndex("t_time6")), result.getInt(result.getColumnIndex("t_time7")), result.getInt(result.getColumnIndex("t_time8")), result.getInt(result.getColumnIndex("t_time9")), result.getInt(result.getColumnIndex("t_time10")), result.getInt(result.getColumnIndex("t_time11")), result.getInt(result.getColumnIndex("t_time12")), result.getInt(result.getColumnIndex("t_time13")), result.getInt(result.getColumnIndex("t_time14")), result.getInt(result.getColumnIndex("t_time15"))};
                // The preference value indexes the 15-slot array, so it must stay in 0..14. The
                // key is built from docId, as in loadPage, e.g. "R3_Sel".
                int selected = times[G.prefs.getInt("R" + docId + "_Sel", 0)];
                record = new TextRecord(result.getInt(result.getColumnIndex("t_row")), result.getString(result.getColumnIndex("t_text")).replace("#", "").replace("$", ""), result.getString(result.getColumnIndex("t_search")), result.getString(result.getColumnIndex("t_translate")), result.getInt(result.getColumnIndex("t_mainText")), result.getInt(result.getColumnIndex("t_hasText")), result.getInt(result.getColumnIndex("t_page")), times, selected, result.getInt(result.getColumnIndex("d_id")), AppUtils.toPersianDigits(result.getString(result.getColumnIndex("d_title"))));
            }
        }
        result.close();
        return record;
    }

    /**
     * Returns the cue time, from column t_time(index+1), of the first row by t_id whose t_row is
     * greater than row, or -1 when there is none; e.g. index 0 reads t_time1.
     */
    public static int nextTimeAfterRow(int row, int index, int docId) {
        String query = "SELECT t_time" + (index + 1) + " as t_time FROM [text] where d_id=" + docId + " and  t_row>" + row + " and t_time  IS NOT NULL order by t_id ASC LIMIT 1";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int t_time = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            t_time = cursor.getInt(cursor.getColumnIndex("t_time"));
        }
        cursor.close();
        return t_time;
    }

    /**
     * Same lookup as nextTimeAfterRow, but it reads the translation cue column; returns -1 when no
     * later row exists.
     */
    public static int nextTranslateTimeAfterRow(int row, int docId) {
        String query = "SELECT t_time_translate as t_time FROM [text] where d_id=" + docId + " and  t_row>" + row + " and t_time  IS NOT NULL order by t_id ASC LIMIT 1";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int t_time = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            t_time = cursor.getInt(cursor.getColumnIndex("t_time"));
        }
        cursor.close();
        return t_time;
    }

    /**
     * Row number of the first record. The list must be non-empty, and its order is the caller's,
     * such as loadPage's cursor order.
     */
    public static int firstRow(ArrayList<TextRecord> records) {
        return records.get(0).row;
    }

    /**
     * Returns the row of one record with t_mainText 0 on the given page, or -1 when the page has
     * none.
     */
    public static int findRowOnPage(int page, int docId) {
        String query = "SELECT t_row FROM [text] where d_id=" + docId + " and  t_page=" + page + " and t_mainText=0 limit 1";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int row = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            row = cursor.getInt(cursor.getColumnIndex("t_row"));
        }
        cursor.close();
        return row;
    }

    /**
     * Row number of the last record; the list must be non-empty.
     */
    public static int lastRow(ArrayList<TextRecord> records) {
        return records.get(records.size() - 1).row;
    }

    /**
     * Returns the page of the given row, or -1 when the row is not found.
     */
    public static int pageOfRow(int row, int docId) {
        String query = "SELECT t_page FROM [text] where d_id=" + docId + " and  t_row=" + row;
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int page = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            page = cursor.getInt(cursor.getColumnIndex("t_page"));
        }
        cursor.close();
        return page;
    }

    /**
     * Loads every row of one page of a document in cursor order, or returns an empty list when the
     * page has none.
     */
    public static ArrayList<TextRecord> loadPage(int docId, int page) {
        ArrayList<TextRecord> records = new ArrayList<>();
        final SQLiteDatabase db = DatabaseHelper.database;
        String query = "SELECT * FROM [text] t INNER JOIN  doa d ON t.d_id = d.d_id   where t.d_id=" + docId + " and t.t_page=" + page;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int[] times = new int[]{cursor.getInt(cursor.getColumnIndex("t_time1")), cursor.getInt(cursor.getColumnIndex("t_time2")), cursor.getInt(cursor.getColumnIndex("t_time3")), cursor.getInt(cursor.getColumnIndex("t_time4")), cursor.getInt(cursor.getColumnIndex("t_time5")), cursor.getInt(cursor.getColumnIndex("t_time6")), cursor.getInt(cursor.getColumnIndex("t_time7")), cursor.getInt(cursor.getColumnIndex("t_time8")), cursor.getInt(cursor.getColumnIndex("t_time9")), cursor.getInt(cursor.getColumnIndex("t_time10")), cursor.getInt(cursor.getColumnIndex("t_time11")), cursor.getInt(cursor.getColumnIndex("t_time12")), cursor.getInt(cursor.getColumnIndex("t_time13")), cursor.getInt(cursor.getColumnIndex("t_time14")), cursor.getInt(cursor.getColumnIndex("t_time15"))};
                // The preference key is built from docId, e.g. docId 3 reads "R3_Sel". The index
                // must stay in 0..14.
                int selected = times[G.prefs.getInt("R" + docId + "_Sel", 0)];
                // Main rows (t_mainText 0) show the original text with every '#' and '$' removed;
                // other rows show their translation in its place.
                String txt = cursor.getInt(cursor.getColumnIndex("t_mainText")) == 0 ? cursor.getString(cursor.getColumnIndex("t_text")).replace("#", "").replace("$", "") : cursor.getString(cursor.getColumnIndex("t_translate"));
                TextRecord r = new TextRecord(cursor.getInt(cursor.getColumnIndex("t_row")), txt, cursor.getString(cursor.getColumnIndex("t_search")), cursor.getString(cursor.getColumnIndex("t_translate")), cursor.getInt(cursor.getColumnIndex("t_mainText")), cursor.getInt(cursor.getColumnIndex("t_hasText")), cursor.getInt(cursor.getColumnIndex("t_page")), times, selected, cursor.getInt(cursor.getColumnIndex("d_id")), AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_title"))));
                records.add(r);
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Maps a playback time to the last row, by t_id, whose cue in column t_time(index+1) is at or
     * before that time. E.g. cues 0, 4000 and 9000 on successive rows give the second row for time
     * 5000. Returns 0, not -1, when every cue is later than time.
     */
    public static int rowAtTime(long time, int index, int docId) {
        SQLiteDatabase db = DatabaseHelper.database;
        final String query = "SELECT  t_row  FROM text where d_id=" + docId + " and t_time" + (1 + index) + "<=" + time + " order by t_id desc LIMIT 1";
        Cursor result = db.rawQuery(query, null);
        int row = 0;
        if (result.getCount() > 0) {
            result.moveToFirst();
            row = result.getInt(result.getColumnIndex("t_row"));
        }
        result.close();
        return row;
    }

    /**
     * Returns the cue time of one row from column t_time(index+1), or -1 when the row is not
     * found.
     */
    public static int timeOfRow(int row, int index, int docId) {
        String query = "SELECT t_time" + (index + 1) + " as t_time FROM [text] where d_id=" + docId + " and  t_row=" + row + " and t_time  IS NOT NULL";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int t_time = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            t_time = cursor.getInt(cursor.getColumnIndex("t_time"));
        }
        cursor.close();
        return t_time;
    }

    /**
     * Like rowAtTime but over t_time_translate; returns 0 when every translation cue is later than
     * time.
     */
    public static int rowAtTranslateTime(long time, int docId) {
        SQLiteDatabase db = DatabaseHelper.database;
        String query = "SELECT  t_row  FROM text where d_id=" + docId + " and t_time_translate<=" + time + " order by t_id desc LIMIT 1";
        Cursor result = db.rawQuery(query, null);
        int row = 0;
        if (result.getCount() > 0) {
            result.moveToFirst();
            row = result.getInt(result.getColumnIndex("t_row"));
        }
        result.close();
        return row;
    }

    /**
     * Returns the translation cue time of one row, or -1 when the row is not found.
     */
    public static int translateTimeOfRow(int row, int docId) {
        String query = "SELECT t_time_translate as t_time FROM [text] where d_id=" + docId + " and  t_row=" + row + " and t_time  IS NOT NULL";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        int t_time = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            t_time = cursor.getInt(cursor.getColumnIndex("t_time"));
        }
        cursor.close();
        return t_time;
    }

    /**
     * Returns [d_id, t_row] pairs, as strings, for rows whose t_search contains txt; txt is passed
     * as a bound argument.
     */
    public static ArrayList<String[]> searchTextRows(Activity context, String txt, boolean wordDisjoint, Integer docId) {
        ArrayList<String[]> records = new ArrayList<>(0);
        String where = "t_search like ?";
        String[] args = new String[]{"%" + txt + "%"};
        // With wordDisjoint, txt must be a space-separated word in the middle, at the start or at
        // the end; e.g. "ab" matches "x ab y" and "ab y" but not "xaby".
        if (wordDisjoint) {
            where = "(t_search like ? or t_search like ? or t_search like ?)";
            args = new String[]{"% " + txt + " %", txt + " %", "% " + txt};
        }
        // The parentheses above keep this d_id filter applied to all three word patterns.
        if (docId != null) {
            where = where + " and d_id=" + docId;
        }
        String query = "Select * from [Text] " + " where  " + where;
        Cursor cursor = DatabaseHelper.database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] record = new String[]{cursor.getString(cursor.getColumnIndex("d_id")), cursor.getString(cursor.getColumnIndex("t_row"))};
                records.add(record);
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Returns [d_id, title] pairs for documents whose title contains txt, with the title's digits
     * converted by AppUtils.toPersianDigits. wordDisjoint uses the same three word patterns as
     * searchTextRows.
     */
    public static ArrayList<String[]> searchDocs(Activity context, String txt, boolean wordDisjoint) {
        ArrayList<String[]> records = new ArrayList<>(0);
        String where = "d_title like ?";
        String[] args = new String[]{"%" + txt + "%"};
        if (wordDisjoint) {
            where = "d_title like ? or d_title like ? or d_title like ?";
            args = new String[]{"% " + txt + " %", txt + " %", "% " + txt};
        }
        String query = "Select " + " * from Doa " + " where  " + where;
        Cursor cursor = DatabaseHelper.database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] record = new String[]{cursor.getString(cursor.getColumnIndex("d_id")), AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_title")))};
                records.add(record);
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Same matching as searchTextRows, applied to t_translate; it returns [d_id, t_row] string
     * pairs, optionally limited to one document.
     */
    public static ArrayList<String[]> searchTranslations(Activity context, String txt, boolean wordDisjoint, Integer docId) {
        ArrayList<String[]> records = new ArrayList<>(0);
        String where = "t_translate like ?";
        String[] args = new String[]{"%" + txt + "%"};
        if (wordDisjoint) {
            where = "(t_translate like ? or t_translate like ? or t_translate like ?)";
            args = new String[]{"% " + txt + " %", txt + " %", "% " + txt};
        }
        if (docId != null) {
            where = where + " and d_id=" + docId;
        }
        String query = "Select * from [Text] " + " where  " + where;
        Cursor cursor = DatabaseHelper.database.rawQuery(query, args);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] record = new String[]{cursor.getString(cursor.getColumnIndex("d_id")), cursor.getString(cursor.getColumnIndex("t_row"))};
                records.add(record);
            }
        }
        cursor.close();
        return records;
    }
}
