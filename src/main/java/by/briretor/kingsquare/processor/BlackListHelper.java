/*
 * Creates and opens the SQLite database for the black list, a single table where each row holds an
 * auto-increment id, a language and a word.
 */
package by.briretor.kingsquare.processor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlackListHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String NAME = "blacklist.db";

    public static final String LANG_COLUMN = "lang";
    /**
     * Words are stored in the column named by this constant, and every query, insert and delete in
     * the manager refers to it.
     */
    public static final String WORD_COLUMN = "date";
    public static final String ID_COLUMN = "_id";
    public static final String BLACKLIST_TABLE = "blacklist";

    private static final String CREATE_SCRIPT =
            "CREATE TABLE " + BLACKLIST_TABLE + " ("
                    + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + LANG_COLUMN + " TEXT"
                    + ", " + WORD_COLUMN + " TEXT"
                    + ")";

    public BlackListHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet, the first
        // time it is opened.
        db.execSQL(CREATE_SCRIPT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
