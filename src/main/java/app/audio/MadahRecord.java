/*
 * Reads madah rows and their links to doa rows from the SQLite database in
 * DatabaseHelper.database, returning plain MadahRecord or Doa objects. Each doa row holds up to 15
 * madah slots in columns d_m1 to d_m15, with matching d_file columns. Slot 5 is the exception: it
 * comes from d_translate and d_translate_file. The queries use a UNION to turn these columns into
 * one row per doa and slot, drop slots equal to a single space, and join back to doa and madah.
 * Ids are written straight into the SQL text, and each method closes its cursor before returning.
 */
package app.audio;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.common.AppUtils;
import app.common.DatabaseHelper;
import ir.drararia.SmartNahjAlbalaghe.G;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MadahRecord {


    //record data
    public int id;
    public String title;
    public String file;

    public MadahRecord(int id, String title,String file) {
        this.id = id;
        this.title = title;
        this.file = file;
    }

    /**
     * Decodes an image from the app's assets with BitmapFactory; when the asset cannot be opened,
     * the IOException is swallowed and decodeStream is handed null.
     */
    public static Bitmap loadAsset(String filename)
    {
        InputStream imgin;
        try {
            imgin = G.appContext.getResources().getAssets().open(filename);
        } catch (IOException ignored) {
            imgin=null;
        }
        return BitmapFactory.decodeStream(imgin);
    }
    public static ArrayList<MadahRecord> listMadahs(int docId) {
        ArrayList<MadahRecord> res = new ArrayList<>();
        // The inner UNION yields (d_id, m_id, file, index) rows, one per doa and slot. DISTINCT on
        // the outer select keeps one row per madah even when it appears in several slots or doas,
        // since title and file come from madah.
        String mainQuery = "SELECT distinct s.m_id as m_id,  madah.m_title as m_title, madah.m_file as m_file FROM (SELECT * " +
                " FROM ( SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa union select d_id, d_m2, d_file2, 2 as [index] from doa union select d_id, d_m3, d_file3, 3 as [index] from doa union select d_id, d_m4, d_file4, 4 as [index] from doa union select d_id, d_translate as d_m5, d_translate_file as d_file5, 5 as [index] from doa union select d_id, d_m6, d_file6, 6 as [index] from doa union select d_id, d_m7, d_file7, 7 as [index] from doa union select d_id, d_m8, d_file8, 8 as [index] from doa union select d_id, d_m9, d_file9, 9 as [index] from doa union select d_id, d_m10, d_file10, 10 as [index] from doa union select d_id, d_m11, d_file11, 11 as [index] from doa union select d_id, d_m12, d_file12, 12 as [index] from doa union select d_id, d_m13, d_file13, 13 as [index] from doa union select d_id, d_m14, d_file14, 14 as [index] from doa union select d_id, d_m15, d_file15, 15 as [index] from doa)" +
                "WHERE m_id <> ' ') s    INNER JOIN doa ON doa.d_id = s.d_id   INNER JOIN madah ON madah.m_id = s.m_id ";
        // A docId of -1 lists madahs across all doas except ids 207 and 105; any other value
        // restricts the list to the slots of that one doa.
        if (docId == -1)
            mainQuery += " where s.m_id<>207 and s.m_id<>105 ";
        else
            mainQuery += " where s.d_id =" + docId;
        // The list follows madah id order, not slot order.
        mainQuery += "  order by m_id";

        Cursor cursor = DatabaseHelper.database.rawQuery(mainQuery, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                MadahRecord madah = new MadahRecord(
                        cursor.getInt(cursor.getColumnIndex("m_id")),
                        cursor.getString(cursor.getColumnIndex("m_title")),
                        cursor.getString(cursor.getColumnIndex("m_file"))
                );
                res.add(madah);
            }
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the madah with this id, or null when no row matches; if several rows matched, the
     * loop leaves the last one.
     */
    public static MadahRecord findMadah(int madahId) {
        String query = "SELECT * from madah where m_id=" + madahId;
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        MadahRecord madah = null;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                madah = new MadahRecord(
                        cursor.getInt(cursor.getColumnIndex("m_id")),
                        cursor.getString(cursor.getColumnIndex("m_title")),
                        cursor.getString(cursor.getColumnIndex("m_file"))
                );

            }
        }
        cursor.close();
        return madah;
    }
    /**
     * Finds which slot of doa dId holds madahId and returns "file#index"; for example, a.mp3 in
     * slot 3 gives "a.mp3#3". With no match it returns an empty string, and with several matching
     * slots the last row read wins.
     */
    public static String findFileName(int madahId,int dId) {

        String query="SELECT   s.file as file, [index]" +
                "  FROM (SELECT * " +
                "  FROM (SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa union select d_id, d_m2, d_file2, 2 as [index] from doa union select d_id, d_m3, d_file3, 3 as [index] from doa union select d_id, d_m4, d_file4, 4 as [index] from doa union select d_id, d_translate as d_m5, d_translate_file as d_file5, 5 as [index] from doa union select d_id, d_m6, d_file6, 6 as [index] from doa union select d_id, d_m7, d_file7, 7 as [index] from doa union select d_id, d_m8, d_file8, 8 as [index] from doa union select d_id, d_m9, d_file9, 9 as [index] from doa union select d_id, d_m10, d_file10, 10 as [index] from doa union select d_id, d_m11, d_file11, 11 as [index] from doa union select d_id, d_m12, d_file12, 12 as [index] from doa union select d_id, d_m13, d_file13, 13 as [index] from doa union select d_id, d_m14, d_file14, 14 as [index] from doa union select d_id, d_m15, d_file15, 15 as [index] from doa)" +
                "WHERE m_id <> ' ') s  INNER JOIN doa ON doa.d_id = s.d_id  INNER JOIN madah ON madah.m_id = s.m_id"+
                " WHERE s.m_id ="+madahId+" and  doa.d_id="+dId;
        String res = "";
        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Column 0 is s.file and column 1 is the slot number [index], both read by
                // position rather than by name.
                res = cursor.getString(0)+"#"+cursor.getInt(1);
            }
        }
        cursor.close();
        return res;
    }

    /**
     * Returns one Doa per doa slot that holds madahId, so a doa naming the same madah in two slots
     * appears twice; titles pass through AppUtils.toPersianDigits.
     */
    public static ArrayList<Doa> listDoas(int madahId) {
        ArrayList<Doa> res = new ArrayList<>();
        // Unlike listMadahs, this query has no DISTINCT and no ORDER BY, so rows come in whatever
        // order SQLite returns them.
        String query = "SELECT s.m_id as m_id, " +
              " doa.d_id as d_id, " +
                " s.file as file, " +
        " doa.d_shortTitke as d_shortTitke, " +
        " doa.d_title as d_title , madah.m_title as m_title, doa.d_translate as d_translate, doa.d_translate_file as d_translate_file " +
                " FROM (SELECT * " +
                "  FROM (SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa union select d_id, d_m2, d_file2, 2 as [index] from doa union select d_id, d_m3, d_file3, 3 as [index] from doa union select d_id, d_m4, d_file4, 4 as [index] from doa union select d_id, d_translate as d_m5, d_translate_file as d_file5, 5 as [index] from doa union select d_id, d_m6, d_file6, 6 as [index] from doa union select d_id, d_m7, d_file7, 7 as [index] from doa union select d_id, d_m8, d_file8, 8 as [index] from doa union select d_id, d_m9, d_file9, 9 as [index] from doa union select d_id, d_m10, d_file10, 10 as [index] from doa union select d_id, d_m11, d_file11, 11 as [index] from doa union select d_id, d_m12, d_file12, 12 as [index] from doa union select d_id, d_m13, d_file13, 13 as [index] from doa union select d_id, d_m14, d_file14, 14 as [index] from doa union select d_id, d_m15, d_file15, 15 as [index] from doa)" +
             "WHERE m_id <> ' ') s  INNER JOIN doa ON doa.d_id = s.d_id  INNER JOIN madah ON madah.m_id = s.m_id"+
                " WHERE s.m_id ="+madahId;

        Cursor cursor = DatabaseHelper.database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
               // Slot 0 holds this madah's id, title and file and slot 4 the doa's translation id
               // and file, the two slots DoaDownloadAdapter shows. The others stay 0 or empty.
               Doa doa = new Doa(
                        cursor.getInt(cursor.getColumnIndex("d_id")),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_title"))),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_shortTitke"))),
                        0,"","",new int[]{cursor.getInt(cursor.getColumnIndex("m_id")),0,0,0,cursor.getInt(cursor.getColumnIndex("d_translate")),0,0,0,0,0,0,0,0,0,0},
                        new String[]{cursor.getString(cursor.getColumnIndex("m_title")),"","","","","","","","","","","","","",""},
                       new String[]{cursor.getString(cursor.getColumnIndex("file")),"","","",cursor.getString(cursor.getColumnIndex("d_translate_file")),"","","","","","","","","",""},
                        cursor.getInt(cursor.getColumnIndex("m_id")),
                        cursor.getString(cursor.getColumnIndex("m_title")),
                        cursor.getString(cursor.getColumnIndex("file")),
                        0,
                        0,
                        false
                );

                res.add(doa);
            }
        }
       cursor.close();
        return res;
    }
}
