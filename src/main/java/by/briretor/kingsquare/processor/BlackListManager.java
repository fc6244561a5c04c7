/*
 * Keeps the list of words banned from play in two places: the SQLite table of BlackListHelper, and
 * an in-memory per-language list that holds only words added while the process runs. add and
 * removeAsync change the memory list at once on the caller's thread and then write to the database
 * in a background AsyncTask. fetchAll reads the stored words for one language, while
 * getCurrentSessionBlackWords returns only the in-memory RUSSIAN list. One shared instance is
 * built from the application context.
 */
package by.briretor.kingsquare.processor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import by.briretor.balda.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BlackListManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BlackListManager instance;
    private final SQLiteOpenHelper helper;
    /**
     * The lists start empty and are filled only by add, never from the database. add, removeAsync
     * and getCurrentSessionBlackWords read or change only the RUSSIAN entry.
     */
    private final Map<SettingsManager.Language, List<String>> map;

    private BlackListManager(Context ctx) {
        helper = new BlackListHelper(ctx);
        map = new HashMap<>();
        map.put(SettingsManager.Language.ENGLISH, new ArrayList<String>());
        map.put(SettingsManager.Language.RUSSIAN, new ArrayList<String>());
    }


    public static BlackListManager getInstance(Context ctx) {
        if (instance == null) {
            // The application context is kept so that the helper does not hold on to an Activity.
            instance = new BlackListManager(ctx.getApplicationContext());
        }
        return instance;
    }

    private String[] getSelectionArgs(SettingsManager.Language language) {
        // A null language falls back to ENGLISH. The array's single element fills the ? in the
        // language filter.
        return (language == null) ? new String[]{SettingsManager.Language.ENGLISH.toString()} : new String[]{language.toString()};
    }

    public synchronized void removeAll() {
        // A null where clause deletes every row of every language; both in-memory lists are then
        // emptied.
        helper.getWritableDatabase().delete(BlackListHelper.BLACKLIST_TABLE, null, null);
        for (List<String> list : map.values()) {
            list.clear();
        }
    }

    public void removeAsync(final String word) {
        List<String> list = map.get(SettingsManager.Language.RUSSIAN);
        if (list != null) {
            // Only the first equal entry leaves the memory list, while the delete below drops
            // every row holding the word, in any language.
            list.remove(word);
        }
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete(BlackListHelper.BLACKLIST_TABLE, BlackListHelper.WORD_COLUMN + "=?", new String[]{word});
                return null;
            }
        };
        // From HONEYCOMB on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the
        // shared pool rather than the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

    /**
     * Returns the live list, not a copy, so later add and removeAsync calls show through it.
     */
    public List<String> getCurrentSessionBlackWords() {
        List<String> list = map.get(SettingsManager.Language.RUSSIAN);
        return (list == null) ? Collections.<String>emptyList() : list;
    }

    /**
     * Reads the rows of one language sorted by word ascending; a null language reads ENGLISH rows.
     * Returns an empty list when the cursor is null or has no rows, closing the cursor in the
     * second case.
     */
    public synchronized List<String> fetchAll(SettingsManager.Language language) {
        Cursor c = query(language);
        if (c == null) {
            return Collections.emptyList();
        }
        if (c.getCount() == 0) {
            c.close();
            return Collections.emptyList();
        }
        List<String> words = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String word = c.getString(c.getColumnIndex(BlackListHelper.WORD_COLUMN));
            words.add(word);
        }
        c.close();

        return words;
    }

    private synchronized Cursor query(SettingsManager.Language language) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns selects every column. The caller has to close the returned cursor.
        return db.query(
                BlackListHelper.BLACKLIST_TABLE,
                null,
                BlackListHelper.LANG_COLUMN + "=?",
                getSelectionArgs(language),
                null,
                null,
                BlackListHelper.WORD_COLUMN + " ASC");
    }

    private synchronized void insertAsync(final String word) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db;
                // If the database cannot be opened for writing, the insert is skipped silently and
                // the word stays only in the memory list.
                try {
                    db = helper.getWritableDatabase();
                } catch (SQLException e) {
                    return null;
                }
                // Rows written here are tagged with RUSSIAN's string form, which is the value
                // fetchAll(RUSSIAN) filters on.
                String lang = BlackListManager.this.getSelectionArgs(SettingsManager.Language.RUSSIAN)[0];
                ContentValues cv = new ContentValues();
                cv.put(BlackListHelper.LANG_COLUMN, lang);
                cv.put(BlackListHelper.WORD_COLUMN, word);
                db.insert(BlackListHelper.BLACKLIST_TABLE, null, cv);
                return null;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

    /**
     * Null words are ignored. Duplicates are not checked, so adding a word twice gives two list
     * entries and two table rows.
     */
    public void add(String word) {
        if (word == null) {
            return;
        }
        List<String> list = map.get(SettingsManager.Language.RUSSIAN);
        if (list != null) {
            list.add(word);
        }
        insertAsync(word);
    }
}
