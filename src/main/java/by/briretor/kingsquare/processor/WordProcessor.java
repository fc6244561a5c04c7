/*
 * Wraps the native word engine from the kingsquare library and feeds it the user's own dictionary
 * and the black list. init(Context) must run before the game calls: it hands the engine the APK
 * path, the user words read from a private file and the stored RUSSIAN black list, and
 * destroyProcessor releases the engine so that init can run again. Game calls then pass only the
 * words blacklisted this session. Word checks consult the session black list first, then the user
 * dictionary, then the engine. Methods that reach the engine first check whether the library
 * loaded and otherwise return null, false or a stub word, or skip the call.
 */
package by.briretor.kingsquare.processor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import by.briretor.balda.Consts;
import by.briretor.balda.Log;
import by.briretor.balda.settings.SettingsManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WordProcessor {

    /**
     * Returned by startNewGame in place of an engine word when the library did not load.
     */
    private static final String STUB_WORD = "СЛОВО";
    private static final String TAG = WordProcessor.class.getSimpleName();
    /**
     * Set once by the static block; every method that calls a native method checks it first.
     */
    private static boolean sLibraryLoaded;
    /**
     * Passed by init as the engine's dictionary index.
     */
    private static final int RU_DICTIONARY = 0;
    private static final int EN_DICTIONARY = 1;
    /**
     * getUserDictionaryFileName appends the RUSSIAN language's string form to this prefix to name
     * the private file.
     */
    private static final String USER_DICTIONARY_FILE_NAME = "user_dictionary_";
    static {
        sLibraryLoaded = false;

        try {
            System.loadLibrary("kingsquare");
            sLibraryLoaded = true;

        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "native library failed to load");
            sLibraryLoaded = false;
        }
    }

    /**
     * Read and written only under the instance lock, so the engine is set up and torn down once
     * per cycle.
     */
    private boolean initialized = false;
    /**
     * Null until a saved file is read or a first word is added, and null again after
     * removeUserDictionary.
     */
    private List<String> userDictionary;

    private static final WordProcessor instance = new WordProcessor();

    private WordProcessor() { }

    public static WordProcessor getInstance() {
        return instance;
    }

    public synchronized void init(Context ctx) {
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
        } else {
            if (!initialized) {
                final PackageManager packMgmr = ctx.getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packMgmr.getApplicationInfo(ctx.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // The engine needs the APK path, so a package that cannot be found aborts init
                    // with an unchecked exception.
                    throw new RuntimeException("Unable to locate assets, aborting...");
                }
                final String apkFilePath = applicationInfo.sourceDir;
                loadUserDictionary(ctx);
                String[] dictionary = null;
                // When there are no user words, null is passed to the engine rather than an empty
                // array; the black list below works the same way.
                if (userDictionary != null && !userDictionary.isEmpty()) {
                    dictionary = new String[userDictionary.size()];
                    dictionary = userDictionary.toArray(dictionary);
                }

                String[] prohibitedWordList = null;
                // Here the black list comes from the database, whereas later game calls pass only
                // the words added this session.
                final List<String> prohibitedWords = BlackListManager.getInstance(ctx).fetchAll(SettingsManager.Language.RUSSIAN);
                if (!prohibitedWords.isEmpty()) {
                    prohibitedWordList = new String[prohibitedWords.size()];
                    prohibitedWordList = prohibitedWords.toArray(prohibitedWordList);
                }
                init(dictionary, prohibitedWordList, apkFilePath, RU_DICTIONARY);
                initialized = true;
            }
        }
    }

    public void addUserWord(Context ctx, String word) {
        // Null words and words already accepted are skipped, and DEBUG builds accept every word. A
        // word on the session black list is not accepted, so it is added here and then removed
        // from the black list in memory and in the database. The engine is not updated, but the
        // Java check reads userDictionary directly, so the word counts as acceptable at once.
        if (word == null || isAcceptableIncludingUserDictionary(ctx, word)) {
            return;
        }
        if (userDictionary == null) {
            userDictionary = new ArrayList<>();
        }
        userDictionary.add(word);
        saveUserDictionaryAsync(ctx);
        BlackListManager.getInstance(ctx).removeAsync(word);
    }

    public void removeUserDictionary(Context ctx) {
        // Clearing the field and the file together keeps loadUserDictionary from reading the old
        // words back.
        userDictionary = null;
        ctx.deleteFile(getUserDictionaryFileName());
    }

    public void removeUserWord(Context ctx, String word) {
        if (userDictionary == null || userDictionary.isEmpty()) {
            return;
        }
        // Only the first equal entry is removed before the list is saved again.
        userDictionary.remove(word);
        saveUserDictionaryAsync(ctx);
    }

    private String getUserDictionaryFileName() {
        return USER_DICTIONARY_FILE_NAME + SettingsManager.Language.RUSSIAN.toString();
    }

    private void saveUserDictionaryAsync(final Context ctx) {
        // A copy is written, so words added meanwhile can't change the list while it is serialized.
        final List<String> words = new ArrayList<>(userDictionary);
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String filename = getUserDictionaryFileName();
                FileOutputStream fos = null;

                try {
                    fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(words);
                    oos.flush();
                } catch (FileNotFoundException ignored) {
                } catch (Exception e) {
                    // A failed write is logged and otherwise ignored; the in-memory list still
                    // holds the words.
                    e.printStackTrace();
                    Log.e(TAG, "can't load user dictionary");
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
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
     * Can return null when no file exists and no word has been added. The list returned is the
     * live field.
     */
    public List<String> getUserDictionary(Context ctx) {
        loadUserDictionary(ctx);
        return userDictionary;
    }

    @SuppressWarnings("unchecked")
    private void loadUserDictionary(Context ctx) {
        // The file is read only while the field is null. A missing file is not an error and leaves
        // the field null.
        if (userDictionary != null) {
            return;
        }
        String filename = getUserDictionaryFileName();
        FileInputStream fis = null;

        try {
            fis = ctx.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The unchecked cast does not check element types. A file that holds a null object
            // leaves the field null.
            userDictionary = (List<String>) ois.readObject();
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "can't load user dictionary");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized Result solve(String initWord, Character[][] letters, int maxLength) {
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
            return null;
        }
        Result result = null;
        if (letters == null || letters.length == 0 || letters[0].length == 0) {
            Log.e(TAG, "letters are empty, nothing to solve");
            return null;
        }
        // Each cell becomes a one-character String, or stays null for an empty cell. The engine
        // gets the width as letters[0].length and the height as letters.length, so a 5 by 5 grid
        // passes 5 and 5.
        String[][] arr = new String[letters[0].length][letters.length];
        for (int x = 0; x < letters[0].length; ++x) {
            for (int y = 0; y < letters.length; ++y) {
                arr[x][y] = (letters[x][y] == null) ? null : letters[x][y].toString();
            }
        }
        Object object = solve(initWord, arr, letters[0].length, letters.length, maxLength);
        // Any native result that is not a Result, null included, gives null to the caller.
        if (object instanceof Result) {
            result = (Result) object;
            Log.d(TAG, "word = " + result.getWord() + ", letter = " +  result.getLetter() +
                    " at " + result.getX() + ", " + result.getY());
        }
        return result;
    }

    public synchronized void destroyProcessor() {
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
        } else {
            if (initialized) {
                destroy();
                // Resetting the flag lets a later init(Context) set the engine up again.
                initialized = false;
            }
        }
    }

    public synchronized void continueGame(Context ctx, String initialWord, List<String> userAnswers, List<String> systemAnswers) {
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
        } else {
            // Used words are gathered in this order: user answers, system answers, then the
            // initial word, skipping null arguments. If nothing is gathered, the engine is not
            // called.
            List<String> answers = new ArrayList<>();
            if (userAnswers != null) {
                answers.addAll(userAnswers);
            }
            if (systemAnswers != null) {
                answers.addAll(systemAnswers);
            }
            if (initialWord != null) {
                answers.add(initialWord);
            }
            if (answers.isEmpty()) {
                return;
            }
            String[] answerList = new String[answers.size()];
            answerList = answers.toArray(answerList);
            // Only words blacklisted during this session reach the engine here.
            String[] prohibitedWordList = getProhibitedWords(ctx);

            continueGame(answerList, prohibitedWordList);
        }
    }

    private String[] getProhibitedWords(Context ctx) {
        List<String> prohibitedWords = BlackListManager.getInstance(ctx).getCurrentSessionBlackWords();
        if (prohibitedWords.isEmpty()) {
            // Null rather than an empty array means no prohibited words, the same as init passes.
            return null;
        }
        String[] prohibitedWordList = new String[prohibitedWords.size()];
        prohibitedWordList = prohibitedWords.toArray(prohibitedWordList);
        return prohibitedWordList;
    }

    /**
     * size goes straight to the engine. Without the library, STUB_WORD is returned whatever the
     * size.
     */
    public synchronized String startNewGame(Context ctx, int size) {
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
            return STUB_WORD;
        } else {
            return getNewWord(size, getProhibitedWords(ctx));
        }
    }

    /**
     * The checks run in this order: DEBUG accepts everything; a missing library or a null word
     * rejects; the session black list rejects even words in the user dictionary; the user
     * dictionary accepts; only then does the engine decide. For example, a word the user added and
     * later blacklisted this session is rejected.
     */
    public synchronized boolean isAcceptableIncludingUserDictionary(Context ctx, String word) {
        if (Consts.DEBUG) {
            return true;
        }
        if (!sLibraryLoaded) {
            Log.d(TAG, "native library failed to load");
            return false;
        }
        if (word == null) {
            return false;
        }
        List<String> prohibitedWords = BlackListManager.getInstance(ctx.getApplicationContext()).getCurrentSessionBlackWords();
        if (!prohibitedWords.isEmpty() && prohibitedWords.contains(word)) {
            return false;
        }
        if (userDictionary != null && !userDictionary.isEmpty()) {
            for (String userWord : userDictionary) {
                if (word.equals(userWord)) {
                    return true;
                }
            }
        }
        return isAcceptable(word);
    }

    private native void continueGame(String[] usedWords, String[] prohibitedWords);

    private native void destroy();

    /**
     * Returns a Result or some other object; the public solve keeps only Result instances.
     */
    private native Object solve(String initialWord, String[][] letters, int width, int height, int maxLength);

    /**
     * The int it returns is not used by init(Context).
     */
    private native int init(String[] dictionary, String[] blackList, String apkPath, int index);

    private native boolean isAcceptable(String word);

    private native String getNewWord(int size, String[] prohibitedWords);
}
