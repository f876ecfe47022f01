package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app database (databases/NahjAlbalaghe.db3) and keeps it in the shared static field.
 * On first use the database is built by running the SQL script shipped in assets/NahjAlbalaghe.sql,
 * one statement at a time (statements end with ";" at the end of a line, "--" lines are comments).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "NahjAlbalaghe.db3";
    private static final String SCRIPT_NAME = "NahjAlbalaghe.sql";
    public static SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            InputStream in = context.getAssets().open(SCRIPT_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            script = out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read assets/" + SCRIPT_NAME, e);
        }
        script = script.replaceAll("(?m)^--.*$", "");
        for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
