/*
 * Loads doa records from the shared SQLite database into Doa objects. Each object holds fifteen
 * parallel recitation slots (id, title, file) joined from the madah table, plus its fasl, page
 * count and favorite status. loadDoc and loadList build the same wide query from selectColumns and
 * joinClause. They read the chosen slot index from G.prefs under the "R<docId>_Sel" key and copy
 * that slot into the selected fields; select and saveSelection write that key, so a later load
 * restores the choice. The favorite methods insert or delete Favorite rows, and the two audio
 * helpers report mp3 names absent from a given list and the last timing value of a track.
 */
package app.audio;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.common.AppUtils;
import app.common.DatabaseHelper;
import ir.drararia.SmartNahjAlbalaghe.G;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One doa as read by the loaders; its fields are public and are changed in place by select and the
 * favorite methods.
 */
public class Doa {
    public int docId;
    public int faslId;
	public String title;
	public String shortTitle;
	public String faslTitle;
    public String translateFile;
    /**
     * Parallel arrays of fifteen entries in query order: index i in each belongs to the same
     * recitation slot, so index 4 (slot 5) holds the translation id, title and file.
     */
    public int[] mIds;
    public String[] mTitles;
    public String[] files;
    /**
     * selectedIndex points into the three arrays above; the next three fields copy that slot's id,
     * title and file, and select keeps all four in step.
     */
    public int selectedIndex;
    public int selectedMId;
    public String selectedTitle;
    public String selectedFile;
    /**
     * Highest t_page found in the text table for this doa, computed by the grouped subquery in the
     * loaders.
     */
    public int pageCount;
    /**
     * Reflects whether a Favorite row matched d_id at load time, then is set directly by
     * markFavorite and unmarkFavorite.
     */
    public boolean favorite;

    /**
     * Parameter order differs from field order (title and shortTitle come before faslId; selected
     * id, title, file before selected index), so callers must follow this signature. The arrays
     * are stored by reference, so the caller's later writes to them show through.
     */
    public Doa(int docId, String title, String shortTitle, int faslId, String faslTitle, String translateFile, int[] mIds, String[] mTitles, String[] files, int selectedMId, String selectedTitle, String selectedFile, int selectedIndex, int pageCount, boolean favorite) {
        this.docId = docId;
        this.title = title;
        this.faslId = faslId;
		this.shortTitle = shortTitle;
		this.faslTitle = faslTitle;
        this.translateFile = translateFile;
        this.mIds = mIds;
        this.mTitles = mTitles;
        this.files = files;
        this.selectedFile = selectedFile;
        this.selectedMId = selectedMId;
        this.selectedTitle = selectedTitle;
        this.selectedIndex = selectedIndex;
        this.pageCount = pageCount;
        this.favorite = favorite;
    }

    /**
     * Static form of select for callers without a loaded Doa: it stores the index only, and leaves
     * the selected fields of any existing object unchanged.
     */
    public static void saveSelection(int selectedIndex, int docId) {
    	SharedPreferences.Editor edit = G.prefs.edit();
    	// Callers pass the doa id, so this is the same doa-id key
    	// select() writes and the loaders read. apply() updates G.prefs in memory at once and
    	// writes to disk in the background.
    	edit.putInt("R" + docId + "_Sel", selectedIndex);
    	edit.apply();
    }

    /**
     * Opens the named file from the app's assets through G.appContext. An IOException is
     * swallowed, so a missing asset does not throw here; decodeStream then receives a null stream.
     */
    public static Bitmap loadAssetBitmap(String name) {
    	InputStream is = null;
    	try {
    		is = G.appContext.getResources().getAssets().open(name);
    	}
        catch (IOException ie) {
        	is = null; 
        }    	
        return BitmapFactory.decodeStream(is);    	
    }

    // Id, title and file columns of the fifteen recitations joined from "madah"; slot 5 is the translation
    private static String selectColumns = " m1.m_id as m_id1, m1.m_title as m_title1, d.d_file1," +
            " m2.m_id as m_id2, m2.m_title as m_title2, d.d_file2," +
            " m3.m_id as m_id3, m3.m_title as m_title3, d.d_file3," +
            " m4.m_id as m_id4, m4.m_title as m_title4, d.d_file4," +
            " m5.m_id as m_id5, m5.m_title as m_title5, d.d_translate_file as d_file5," +
            " m6.m_id as m_id6, m6.m_title as m_title6, d.d_file6," +
            " m7.m_id as m_id7, m7.m_title as m_title7, d.d_file7," +
            " m8.m_id as m_id8, m8.m_title as m_title8, d.d_file8," +
            " m9.m_id as m_id9, m9.m_title as m_title9, d.d_file9," +
            " m10.m_id as m_id10, m10.m_title as m_title10, d.d_file10," +
            " m11.m_id as m_id11, m11.m_title as m_title11, d.d_file11," +
            " m12.m_id as m_id12, m12.m_title as m_title12, d.d_file12," +
            " m13.m_id as m_id13, m13.m_title as m_title13, d.d_file13," +
            " m14.m_id as m_id14, m14.m_title as m_title14, d.d_file14," +
            " m15.m_id as m_id15, m15.m_title as m_title15, d.d_file15,";
    /**
     * Fragment that only forms valid SQL when a query puts "LEFT JOIN" directly before it (its
     * leading space gives "LEFT JOIN madah m1") and a table directly after its trailing "LEFT JOIN
     * ", as the loaders do with the page-count subquery. Slot 5 joins on d_translate instead of a
     * d_m5 column.
     */
    private static String joinClause = " madah m1 ON m1.m_id = d.d_m1 " +
            "LEFT JOIN madah m2 ON d.d_m2 = m2.m_id " +
            "LEFT JOIN madah m3 ON d.d_m3 = m3.m_id " +
            "LEFT JOIN madah m4 ON d.d_m4 = m4.m_id " +
            "LEFT JOIN madah m5 ON d.d_translate = m5.m_id " +
            "LEFT JOIN madah m6 ON d.d_m6 = m6.m_id " +
            "LEFT JOIN madah m7 ON d.d_m7 = m7.m_id " +
            "LEFT JOIN madah m8 ON d.d_m8 = m8.m_id " +
            "LEFT JOIN madah m9 ON d.d_m9 = m9.m_id " +
            "LEFT JOIN madah m10 ON d.d_m10 = m10.m_id " +
            "LEFT JOIN madah m11 ON d.d_m11 = m11.m_id " +
            "LEFT JOIN madah m12 ON d.d_m12 = m12.m_id " +
            "LEFT JOIN madah m13 ON d.d_m13 = m13.m_id " +
            "LEFT JOIN madah m14 ON d.d_m14 = m14.m_id " +
            "LEFT JOIN madah m15 ON d.d_m15 = m15.m_id " +
            "LEFT JOIN ";

    /**
     * Returns null when the query yields no row. Because fasl_doa and fasl are inner joins, a doa
     * not linked to any fasl also gives null. If the doa sits in several fasls, the loop
     * overwrites doc on each row, so the row with the highest fd_order decides faslId and
     * faslTitle.
     */
    public static Doa loadDoc(int docId) {
        Doa doc = null;

        SQLiteDatabase myDataBase = DatabaseHelper.database;
        String q;
        // The derived table computes d_pages as the maximum t_page per d_id, and the Favorite left
        // join supplies fav_id only when this doa is marked.
        q = "SELECT d.d_id, d.d_title, d.d_shortTitke, d_translate, d_translate_file, " +
                selectColumns +
                " fasl.f_id, fasl.f_title, d_Pages, [favorite].[fav_id] " +
                "FROM doa d " +
                "LEFT JOIN" +
                joinClause + "(" +
                " SELECT" +
                " [text].[d_id] AS [d_id]," +
                " Max([text].[t_page]) AS [d_pages]" +
                " FROM [text]" +
                " GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
                "INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
                "LEFT JOIN  [favorite] ON [favorite].[fav_id] = [d].[d_id] where d.d_id=" + docId + " ORDER BY [fasl_doa].[fd_order]";
        Cursor cursor = myDataBase.rawQuery(q, null);
        // Rows are read with getColumnIndex by alias, so the aliases in selectColumns (m_id1,
        // m_title1, d_file1 up to 15) must stay in sync with these lookups.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] files = { (cursor.getString(cursor.getColumnIndex("d_file1"))), (cursor.getString(cursor.getColumnIndex("d_file2"))), (cursor.getString(cursor.getColumnIndex("d_file3"))), (cursor.getString(cursor.getColumnIndex("d_file4"))), (cursor.getString(cursor.getColumnIndex("d_file5"))), (cursor.getString(cursor.getColumnIndex("d_file6"))), (cursor.getString(cursor.getColumnIndex("d_file7"))), (cursor.getString(cursor.getColumnIndex("d_file8"))), (cursor.getString(cursor.getColumnIndex("d_file9"))), (cursor.getString(cursor.getColumnIndex("d_file10"))), (cursor.getString(cursor.getColumnIndex("d_file11"))), (cursor.getString(cursor.getColumnIndex("d_file12"))), (cursor.getString(cursor.getColumnIndex("d_file13"))), (cursor.getString(cursor.getColumnIndex("d_file14"))), (cursor.getString(cursor.getColumnIndex("d_file15")))};
                String[] titles = { (cursor.getString(cursor.getColumnIndex("m_title1"))), (cursor.getString(cursor.getColumnIndex("m_title2"))), (cursor.getString(cursor.getColumnIndex("m_title3"))), (cursor.getString(cursor.getColumnIndex("m_title4"))), (cursor.getString(cursor.getColumnIndex("m_title5"))), (cursor.getString(cursor.getColumnIndex("m_title6"))), (cursor.getString(cursor.getColumnIndex("m_title7"))), (cursor.getString(cursor.getColumnIndex("m_title8"))), (cursor.getString(cursor.getColumnIndex("m_title9"))), (cursor.getString(cursor.getColumnIndex("m_title10"))), (cursor.getString(cursor.getColumnIndex("m_title11"))), (cursor.getString(cursor.getColumnIndex("m_title12"))), (cursor.getString(cursor.getColumnIndex("m_title13"))), (cursor.getString(cursor.getColumnIndex("m_title14"))), (cursor.getString(cursor.getColumnIndex("m_title15")))};
                int[] ids = { (cursor.getInt(cursor.getColumnIndex("m_id1"))), (cursor.getInt(cursor.getColumnIndex("m_id2"))), (cursor.getInt(cursor.getColumnIndex("m_id3"))), (cursor.getInt(cursor.getColumnIndex("m_id4"))), (cursor.getInt(cursor.getColumnIndex("m_id5"))), (cursor.getInt(cursor.getColumnIndex("m_id6"))), (cursor.getInt(cursor.getColumnIndex("m_id7"))), (cursor.getInt(cursor.getColumnIndex("m_id8"))), (cursor.getInt(cursor.getColumnIndex("m_id9"))), (cursor.getInt(cursor.getColumnIndex("m_id10"))), (cursor.getInt(cursor.getColumnIndex("m_id11"))), (cursor.getInt(cursor.getColumnIndex("m_id12"))), (cursor.getInt(cursor.getColumnIndex("m_id13"))), (cursor.getInt(cursor.getColumnIndex("m_id14"))), (cursor.getInt(cursor.getColumnIndex("m_id15")))};
                // Here the key is built from the doa id, which is the same key select() writes.
                // A stored value outside 0..14 makes the array reads below throw.
                int selIndex = G.prefs.getInt("R" + docId + "_Sel", 0);
                String selFile = files[selIndex];
                String selTitle = titles[selIndex];
                int selId = ids[selIndex];

                // Titles pass through AppUtils.toPersianDigits before storage. The favorite flag
                // is true when the joined fav_id equals this row's d_id, that is when a Favorite
                // row matched.
                doc = new Doa(cursor.getInt(cursor.getColumnIndex("d_id")),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_title"))),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_shortTitke"))),
                        cursor.getInt(cursor.getColumnIndex("f_id")),
                        cursor.getString(cursor.getColumnIndex("f_title")),
                        cursor.getString(cursor.getColumnIndex("d_translate_file")), ids, titles, files, selId, selTitle, selFile, selIndex, cursor.getInt(cursor.getColumnIndex("d_pages")), cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("d_id")));

            }
        }
        cursor.close();
        return doc;
    }

    /**
     * Writes the Favorite table only; no Doa object's favorite field is touched, unlike
     * markFavorite.
     */
    public static void addFavorite(int docId){
        DatabaseHelper.database.execSQL("INSERT or replace INTO Favorite (fav_id) VALUES(" + docId + ")");
    }

    /**
     * Deletes every Favorite row with this id, and like addFavorite leaves loaded objects
     * unchanged.
     */
    public static void removeFavorite(int docId){
        DatabaseHelper.database.execSQL("Delete from Favorite where fav_id = " + docId);
    }

    // faslId -100 lists the favorites, -1 lists every doa, any other value lists one fasl
    public static ArrayList<Doa> loadList(int faslId) {
        ArrayList<Doa> list = new ArrayList<Doa>();
        
        String q;
        // The WHERE d.d_id = favorite.fav_id keeps only marked doas. Since f_id and f_title are
        // constant '' here, DISTINCT collapses the several rows of a doa listed in more than one
        // fasl into one.
        if (faslId == -100){
        	
            q = "SELECT distinct d.d_id, d.d_title, d.d_shortTitke, " +
                    " d_translate, d_translate_file," +
                    selectColumns +
                    " d.d_file3, '' as f_id, '' as f_title, d_Pages, [favorite].[fav_id] " +
                    "FROM doa d " +
                    "LEFT JOIN" +
					joinClause + "(" +
					" SELECT" +
						" [text].[d_id] AS [d_id]," +
						" Max([text].[t_page]) AS [d_pages]" +
                    " FROM [text]" +
                    " GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
					"INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
					"LEFT JOIN [favorite] ON [favorite].[fav_id] = [d].[d_id] where d.d_id=favorite.fav_id " +
                    " ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";
        } else {
            // One fasl only: rows are filtered on fasl_doa.f_id, so each doa normally appears once
            // and gets that fasl's id and title.
            if (faslId != -1) {
                q = "SELECT d.d_id, d.d_title, d.d_shortTitke, " +
                        " d_translate, d_translate_file," +
                        selectColumns +
                        " fasl.f_id, fasl.f_title, d_Pages, [favorite].[fav_id] " +
                        "FROM doa d " +
                        "LEFT JOIN" +
						joinClause + "(" +
						" SELECT" +
						" [text].[d_id] AS [d_id]," +
						" Max([text].[t_page]) AS [d_pages]" +
                        " FROM [text]" +
                        " GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
						"INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                        "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
						" LEFT JOIN  [favorite] ON [favorite].[fav_id] = [d].[d_id] " + 
						"where fasl_doa.f_id=" + faslId + " ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";
            } else {
                // Every doa that has at least one fasl link, the inner joins dropping the rest; as
                // in the favorites branch, the blank fasl columns let DISTINCT merge a doa's rows
                // across fasls.
                q = "SELECT distinct d.d_id, d.d_title, d.d_shortTitke, " +
                        " d_translate, d_translate_file," +
                        selectColumns +
                        "  '' as f_id, '' as f_title, d_Pages, [favorite].[fav_id] " +
                        "                FROM doa d " +
                        "LEFT JOIN" +
						joinClause + "(" +
						" SELECT" +
						" [text].[d_id] AS [d_id]," +
						" Max([text].[t_page]) AS [d_pages]" +
                        " FROM [text]" +
                        " GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
						"INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                        "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
						"LEFT JOIN [favorite] ON [favorite].[fav_id] = [d].[d_id] " + 
                        " ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";
            }
        }

        SQLiteDatabase myDataBase = DatabaseHelper.database;
        Cursor cursor = myDataBase.rawQuery(q, null);
        // Each row becomes its own Doa, so the list order is exactly the SQL ORDER BY on fasl
        // f_order then fd_order.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] files = { (cursor.getString(cursor.getColumnIndex("d_file1"))), (cursor.getString(cursor.getColumnIndex("d_file2"))), (cursor.getString(cursor.getColumnIndex("d_file3"))), (cursor.getString(cursor.getColumnIndex("d_file4"))), (cursor.getString(cursor.getColumnIndex("d_file5"))), (cursor.getString(cursor.getColumnIndex("d_file6"))), (cursor.getString(cursor.getColumnIndex("d_file7"))), (cursor.getString(cursor.getColumnIndex("d_file8"))), (cursor.getString(cursor.getColumnIndex("d_file9"))), (cursor.getString(cursor.getColumnIndex("d_file10"))), (cursor.getString(cursor.getColumnIndex("d_file11"))), (cursor.getString(cursor.getColumnIndex("d_file12"))), (cursor.getString(cursor.getColumnIndex("d_file13"))), (cursor.getString(cursor.getColumnIndex("d_file14"))), (cursor.getString(cursor.getColumnIndex("d_file15")))};
                String[] titles = { (cursor.getString(cursor.getColumnIndex("m_title1"))), (cursor.getString(cursor.getColumnIndex("m_title2"))), (cursor.getString(cursor.getColumnIndex("m_title3"))), (cursor.getString(cursor.getColumnIndex("m_title4"))), (cursor.getString(cursor.getColumnIndex("m_title5"))), (cursor.getString(cursor.getColumnIndex("m_title6"))), (cursor.getString(cursor.getColumnIndex("m_title7"))), (cursor.getString(cursor.getColumnIndex("m_title8"))), (cursor.getString(cursor.getColumnIndex("m_title9"))), (cursor.getString(cursor.getColumnIndex("m_title10"))), (cursor.getString(cursor.getColumnIndex("m_title11"))), (cursor.getString(cursor.getColumnIndex("m_title12"))), (cursor.getString(cursor.getColumnIndex("m_title13"))), (cursor.getString(cursor.getColumnIndex("m_title14"))), (cursor.getString(cursor.getColumnIndex("m_title15")))};
                int[] ids = { (cursor.getInt(cursor.getColumnIndex("m_id1"))), (cursor.getInt(cursor.getColumnIndex("m_id2"))), (cursor.getInt(cursor.getColumnIndex("m_id3"))), (cursor.getInt(cursor.getColumnIndex("m_id4"))), (cursor.getInt(cursor.getColumnIndex("m_id5"))), (cursor.getInt(cursor.getColumnIndex("m_id6"))), (cursor.getInt(cursor.getColumnIndex("m_id7"))), (cursor.getInt(cursor.getColumnIndex("m_id8"))), (cursor.getInt(cursor.getColumnIndex("m_id9"))), (cursor.getInt(cursor.getColumnIndex("m_id10"))), (cursor.getInt(cursor.getColumnIndex("m_id11"))), (cursor.getInt(cursor.getColumnIndex("m_id12"))), (cursor.getInt(cursor.getColumnIndex("m_id13"))), (cursor.getInt(cursor.getColumnIndex("m_id14"))), (cursor.getInt(cursor.getColumnIndex("m_id15")))};
                // The key comes from the row's d_id, the doa-id key select() and saveSelection write.
                int selIndex = G.prefs.getInt("R" + cursor.getInt(cursor.getColumnIndex("d_id")) + "_Sel", 0);
                // The 0..14 range applies here too; one doa with an out-of-range stored index
                // makes the whole list load throw instead of skipping that row.
                String selFile = files[selIndex];
                String selTitle = titles[selIndex];
                int selId = ids[selIndex];

                // Same construction as loadDoc, but the selection key comes from the row's own
                // d_id because each row is a different doa.
                Doa doa = new Doa(cursor.getInt(cursor.getColumnIndex("d_id")),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_title"))),
                        AppUtils.toPersianDigits(cursor.getString(cursor.getColumnIndex("d_shortTitke"))),
                        cursor.getInt(cursor.getColumnIndex("f_id")),
                        cursor.getString(cursor.getColumnIndex("f_title")),
                        cursor.getString(cursor.getColumnIndex("d_translate_file")), ids, titles, files, selId, selTitle, selFile, selIndex, cursor.getInt(cursor.getColumnIndex("d_pages")), cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("d_id")));
                list.add(doa);
            }
        }
        cursor.close();
        return list;
    }

    // Returns the audio file names (with ".mp3") not contained in existFiles; -1 means no filter on docId / mId
    public static ArrayList<String> getMissingAudioFiles(ArrayList<String> existFiles, int docId, int mId) {
        ArrayList<String> list = new ArrayList<String>();
        // Empty string means no d_id filter; otherwise it is appended after "where file<>''" as an
        // extra AND, e.g. docId 12 gives " and d_id=12".
        String dIdStr="";
        
        if (docId != -1) {
        	dIdStr = " and d_id=" + docId;
        }

        String q;
        // Only the translation file and slots 1 to 3 are scanned; file columns 4 and 6 to 15 never
        // contribute names here.
        if (mId == -1){
	        q =  "Select  file from (                                           Select  d_id, d_translate_file as file from doa            union " +
	        "                                              Select  d_id, d_file1 from doa                             union " +
	        "                                              Select  d_id, d_file2 from doa                             union " +
	        "                                              Select  d_id, d_file3 from doa) as s                       where file<>'' " +
	        "                                           " + dIdStr + " order by d_id " +    
	        "                                            ";        	
        }else{
	        // Each branch keeps a file only when that slot's recitation column equals mId. For
	        // example, mId 7 returns d_file2 of a doa whose d_m2 is 7, and the translation file
	        // only where d_translate is 7.
	        q =  "Select  file from (                                           Select  d_id, d_translate_file as file from doa         where  d_translate=" + mId + " union " +
	        "                                              Select  d_id, d_file1 from doa                             where  d_m1=" + mId + " union " +
	        "                                              Select  d_id, d_file2 from doa                             where  d_m2=" + mId + " union " +
	        "                                              Select  d_id, d_file3 from doa                               where  d_m3=" + mId + " ) as s                       where file<>'' " +
	        "                                           " + dIdStr + " order by d_id " +    
	        "                                            ";        
        }
		// UNION removes duplicate (d_id, file) pairs, but one file name used by two doas comes
		// back once per doa and may be added to the result twice.
		Cursor cursor = DatabaseHelper.database.rawQuery(q, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// The file<>'' filter also drops NULL names, so getString(0) is a real name;
				// "12_1" becomes "12_1.mp3". The contains check is an exact, case-sensitive equals
				// match against existFiles.
				String file = cursor.getString(0) + ".mp3";
				if (!existFiles.contains(file)){
					list.add(file);
				}
			}
		}
		cursor.close();

        return list;        
    }

    // Time of the last timed row of the track; values up to one minute are raised to 60000, -1 when none
    public static int getTrackTime(int docId, int trackIndex) {
        int time;
        
        Cursor cursor;
        // Track 5 reads t_time_translate, matching slot 5 being the translation; any other index
        // builds the column name, e.g. trackIndex 3 reads t_time3. Ordering by t_row descending
        // with LIMIT 1 picks the last row that has a time.
        if (trackIndex == 5)
			cursor = DatabaseHelper.database.rawQuery("SELECT [text].t_time_translate as time FROM [text] WHERE [text].t_time_translate  IS NOT NULL" +
					" AND [text].[d_id] = " + docId + " ORDER BY [text].[t_row] DESC LIMIT 1", null);
        else
			cursor = DatabaseHelper.database.rawQuery("SELECT [text].t_time" + trackIndex + " as time FROM [text] WHERE [text].t_time" + trackIndex +
					"  IS NOT NULL AND [text].[d_id] = " + docId + " ORDER BY [text].[t_row] DESC LIMIT 1", null);
        
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			time = cursor.getInt(cursor.getColumnIndex("time"));
			// Positive times are raised to at least one minute: 45000 becomes 60000, while 0 stays
			// 0 and 125000 is returned unchanged.
			if (time > 0 && time <= 60000){
				time = 60000;
			}
		}else{
			// No row with a non-null time for this doa and track gives -1, distinct from a real
			// time of 0.
			time = -1;
		}
		cursor.close();

        return time;        
    }

    /**
     * index must be 0..14. The preference is written before the arrays are indexed, so an index
     * outside that range is stored even though this call then throws, and later loads of this doa
     * read it back.
     */
    public void select(int index) {
    	SharedPreferences.Editor edit = G.prefs.edit();
    	edit.putInt("R" + docId + "_Sel", index);
    	edit.apply();
		this.selectedIndex = index;
        this.selectedFile = this.files[index];
        this.selectedMId = this.mIds[index];
        this.selectedTitle = this.mTitles[index];
    }

    /**
     * The in-memory flag is set before the SQL runs, so if execSQL throws the object and the table
     * disagree.
     */
    public void markFavorite(){
        this.favorite = true;
        DatabaseHelper.database.execSQL("INSERT or replace INTO Favorite (fav_id) VALUES(" + docId + ")");
    }

    /**
     * Same order as markFavorite: the field is cleared first, then every Favorite row for this doa
     * is deleted.
     */
    public void unmarkFavorite(){
        this.favorite = false;
        DatabaseHelper.database.execSQL("Delete from Favorite where fav_id = " + docId);
    }
}
