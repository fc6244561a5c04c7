/*
 * Persists the game's settings, player names, network rating counters, saved game and progress
 * JSON, and some usage counters in one private SharedPreferences file, reached through a single
 * lazily created instance. Every typed getter and setter goes through the generic
 * isBoolean/getInteger/getString and setBoolean/setInteger/setString helpers. Each write calls
 * commit, so the value is on disk before the setter returns. Getters supply defaults for absent
 * keys, and for field size, language and AI level they also correct or interpret the stored value.
 * Changing the language notifies registered listeners after the new value is saved.
 */
package by.briretor.balda.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import by.briretor.balda.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsManager {

    private static final String KEEP_SCREEN_ON_PREF = "keep_screen_on";
    private static final String SOUND_PREF = "sound";
    private static final String ANIMATION_PREF = "animation";

    private static final String RU_LANG = "ru";
    private static final String RUS_LANG = "rus";
    private static final String LANGUAGE_PREF = "language";
    private static final String PLAYER_1_NAME_PREF = "player_1_name";
    private static final String PLAYER_2_NAME_PREF = "player_2_name";
    private static final String FIELD_SIZE_PREF = "size";
    private static final String PREFS_NAME = "settings";
    private static final String AI_LEVEL_PREF  = "ai_level";
    private static final String TIMEOUT_PREF  = "timeout";
    private static final String HELP_SHOWED_PREF = "help_showed";
    private static final String REFERRER = "install_refferer";
    private static final String PLAYER_2_HUMAN = "player_2_human";
    private static final String NOTIFICATION_PREF = "notification";
    private static final String VIBRATION_PREF = "vibration";

    private static final String MY_ELO = "network_my_elo";
    private static final String MY_WINS = "network_my_wins";
    private static final String MY_LOSES = "network_my_loses";
    private static final String MY_SCORE = "network_my_score";

    private static final String GAME_SAVE = "game_save";
    private static final String HINT_TUTORIAL = "hint_tutorial";

    public static final int FIELD_SIZE_DEFAULT = 5;

    public static final int FIELD_SIZE_MINIMUM = 4;
    public static final int FIELD_SIZE_MAXIMUM = 8;
    private static final String PLAYER_PROGRESS = "player_progress";
    private static final String FULL_VERSION = "full_version";
    private static final String VOTE_OFFERED_COUNT = "vote_offered_count";
    private static final String VOTE_OFFER_ACCEPTED = "vote_offer_accepted";
    private static final String EXITS_COUNT = "exits_count";

    public static final int TIMEOUT_NOT_SET = -1;
    public static final int TIMEOUT_1_MIN = 60;
    public static final int TIMEOUT_2_MIN = 120;

    public static final int MAX_HINT_TUTORIAL = 2;

    /**
     * Backing store for every key in this class; opened once in the constructor and never
     * reassigned.
     */
    private SharedPreferences prefs;

    /**
     * Application context rather than the caller's, so the long-lived singleton holds no Activity
     * reference; used to resolve the default name strings.
     */
    private final Context ctx;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SettingsManager instance;

    /**
     * Copy-on-write, so a listener that adds or clears listeners while setLanguage iterates does
     * not disturb the loop in progress.
     */
    private final List<LanguageChangeListener> listeners = new CopyOnWriteArrayList<SettingsManager.LanguageChangeListener>();

    private SettingsManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static SettingsManager getInstance(Context ctx) {
        if (instance == null)
            instance = new SettingsManager(ctx.getApplicationContext());

        return instance;
    }

    /**
     * Removes every listener at once, including ones registered by other callers.
     */
    public void clearOnLanguageChangeListeners() {
        listeners.clear();
    }

    public boolean isVoteOfferAccepted() {
        return isBoolean(VOTE_OFFER_ACCEPTED, false);
    }

    public void setVoteOfferAccepted() {
        setBoolean(VOTE_OFFER_ACCEPTED, true);
    }

    public boolean isKeepScreenOn() {
        return isBoolean(KEEP_SCREEN_ON_PREF, true);
    }

    /**
     * Reads 0 until the first increment.
     */
    public int getVoteOfferedCount() {
        return getInteger(VOTE_OFFERED_COUNT);
    }

    public void incrementVoteOfferedCount() {
        // An absent count reads as 0, so the first call stores 1; after that each call adds one,
        // e.g. 2 becomes 3.
        setInteger(VOTE_OFFERED_COUNT, getInteger(VOTE_OFFERED_COUNT) + 1);
    }

    public int getExitsCount() {
        return getInteger(EXITS_COUNT);
    }

    public void incrementExitsCount() {
        setInteger(EXITS_COUNT, getInteger(EXITS_COUNT) + 1);
    }

    public void setKeepScreenOn(boolean keep) {
        setBoolean(KEEP_SCREEN_ON_PREF, keep);
    }

    public boolean isSoundEnabled() {
        return isBoolean(SOUND_PREF, true);
    }

    public void setSoundEnabled(boolean enabled) {
        setBoolean(SOUND_PREF, enabled);
    }

    public boolean isAnimationEnabled() {
        return isBoolean(ANIMATION_PREF, true);
    }

    public void setAnimationEnabled(boolean enabled) {
        setBoolean(ANIMATION_PREF, enabled);
    }

    /**
     * Public so callers can use their own keys; those share this file with the keys above, so
     * reusing a key name overwrites that setting.
     */
    public boolean isBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes, unlike apply.
        editor.commit();
    }

    public void setString(String key, String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setInteger(String key, int value) {
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Absent keys read as 0; a key stored with a non-int type makes getInt throw
     * ClassCastException.
     */
    public int getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInteger(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Returns null when the key was never set.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setLanguage(Language language) {
        // A null language is ignored: nothing is saved and no listener is called.
        if (language != null) {
            // Stores the constant name, e.g. "RUSSIAN", which getLanguage reads back with valueOf.
            setString(LANGUAGE_PREF, language.toString());

            // Listeners run after the write, so a listener that calls getLanguage sees the new
            // value.
            for (LanguageChangeListener listener : listeners)
                listener.onLanguageChanged(language);
        }
    }

    public Language getLanguage() {
        String lang = getString(LANGUAGE_PREF);

        // With no saved choice (null or empty), the language comes from the device locale and is
        // not saved, so it follows later locale changes until setLanguage is called.
        if (TextUtils.isEmpty(lang)) {
            Locale locale = Locale.getDefault();
            lang = locale.getLanguage();

            // Both the two-letter and three-letter codes count as Russian; any other code, e.g.
            // "de", yields ENGLISH.
            return RU_LANG.equals(lang) || RUS_LANG.equals(lang) ?
                    Language.RUSSIAN : Language.ENGLISH;
        }

        // The stored string must be an exact constant name; any other string makes valueOf throw
        // IllegalArgumentException.
        return Language.valueOf(lang);
    }

    public int getFieldSize() {
        int fieldSize = getInteger(FIELD_SIZE_PREF);

        // Out-of-range values are replaced on read, not on write: an absent key reads 0, which is
        // below 4, so 5 is returned; a stored 9 also gives 5, while 8 is returned as is.
        if (fieldSize < FIELD_SIZE_MINIMUM || fieldSize > FIELD_SIZE_MAXIMUM)
            fieldSize = FIELD_SIZE_DEFAULT;

        return fieldSize;
    }

    public void setFieldSize(int field) {
        // Stored without a range check; getFieldSize applies the 4 to 8 range.
        setInteger(FIELD_SIZE_PREF, field);
    }

    public void addLanuageChangeListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    public void setAILevel(AILevel level) {
        // The enum constant name is what gets stored, and getAILevel parses it back.
        String value = level.toString();
        setString(AI_LEVEL_PREF, value);
    }

    public int getTimeoutIndex() {
        // Reads the same key as getTimeout but defaults to 0 rather than TIMEOUT_NOT_SET when
        // unset.
        return getInteger(TIMEOUT_PREF);
    }

    public void setTimeout(int timeout) {
        setInteger(TIMEOUT_PREF, timeout);
    }

    public int getTimeout() {
        // Returns -1 until setTimeout has stored a value.
        return prefs.getInt(TIMEOUT_PREF, TIMEOUT_NOT_SET);
    }

    public AILevel getAILevel() {
        String str = getString(AI_LEVEL_PREF);
        // EASY is the result both when nothing is stored and when valueOf fails, because a failed
        // parse leaves this initial value in place.
        AILevel level = AILevel.EASY;
        if (str == null) {
            level = AILevel.EASY;
        } else {
            try {
                level = AILevel.valueOf(str);
            } catch (Exception e) {
                // do nothing
            }
        }

        return level;
    }

    public boolean isHelpShowed() {
        return isBoolean(HELP_SHOWED_PREF, false);
    }

    public void setHelpShowed(boolean isShowed) {
        setBoolean(HELP_SHOWED_PREF, isShowed);
    }

    public void clear() {
        Editor editor = prefs.edit();
        // Removes every key in this file, including ratings, saved game and full-version flag;
        // listeners are not notified, and the language falls back to the locale.
        editor.clear();
        editor.commit();
    }

    public void setInstallReferrer(String referrer) {
        setString(REFERRER, referrer);
    }

    public String getInstallReferrer() {
        return getString(REFERRER);
    }

    public void setPlayer1Name(String name) {
        // Null or empty names are ignored and the previous name stays; others are trimmed, so "
        // Player " is stored as "Player", and a name of only spaces is stored as an empty string.
        if (!TextUtils.isEmpty(name))
            setString(PLAYER_1_NAME_PREF, name.trim());
    }

    public void setPlayer2Name(String name) {
        if (!TextUtils.isEmpty(name))
            setString(PLAYER_2_NAME_PREF, name.trim());
    }

    public void setPlayer2Human(boolean human) {
        setBoolean(PLAYER_2_HUMAN, human);
    }

    public String getPlayer1Name() {
        String player1 = getString(PLAYER_1_NAME_PREF);

        // Only an unset name falls back to the localized default; a stored empty string is
        // returned as is.
        return player1 == null ? ctx.getString(R.string.default_player_1_name) : player1;
    }

    public String getPlayer2Name() {
        String player2 = getString(PLAYER_2_NAME_PREF);

        return player2 == null ? ctx.getString(R.string.default_player_2_name) : player2;
    }

    public boolean isPlayer2Human() {
        return isBoolean(PLAYER_2_HUMAN, false);
    }

    public String getDeviceName() {
        return ctx.getString(R.string.default_device_name);
    }

    public boolean isVibrationEnabled() {
        return isBoolean(VIBRATION_PREF, true);
    }

    public void setVibrationEnabled(boolean enabled) {
        setBoolean(VIBRATION_PREF, enabled);
    }

    public boolean isNotificationEnabled() {
        return isBoolean(NOTIFICATION_PREF, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        setBoolean(NOTIFICATION_PREF, enabled);
    }

    public int getMyElo() {
        // A player with no stored rating starts at 1000, while wins, losses and score start at 0.
        return getInteger(MY_ELO, 1000);
    }

    public int getMyWins() {
        return getInteger(MY_WINS, 0);
    }

    public int getMyLoses() {
        return getInteger(MY_LOSES, 0);
    }

    public int getMyScore() {
        return getInteger(MY_SCORE, 0);
    }

    public void setMyElo(int value) {
        setInteger(MY_ELO, value);
    }

    public void setMyWins(int value) {
        setInteger(MY_WINS, value);
    }

    public void setMyLoses(int value) {
        setInteger(MY_LOSES, value);
    }

    public void setMyScore(int value) {
        setInteger(MY_SCORE, value);
    }

    public void setSavedGameJson(String json) {
        // Stored as an opaque string; parsing is the caller's job, and getSavedGameJson returns
        // null when nothing is stored.
        setString(GAME_SAVE, json);
    }

    public String getSavedGameJson() {
        return getString(GAME_SAVE);
    }

    public void setPlayerProgressJson(String json) {
        setString(PLAYER_PROGRESS, json);
    }

    public String getPlayerProgressJson() {
        return getString(PLAYER_PROGRESS);
    }

    public void setFullVersionUnlocked(boolean b) {
        setBoolean(FULL_VERSION, b);
    }

    public boolean isFullVersionUnlocked() {
        return isBoolean(FULL_VERSION, false);
    }

    public int getHintTutorials() {
        return getInteger(HINT_TUTORIAL, 0);
    }

    public void setHintTutorials(int count) {
        setInteger(HINT_TUTORIAL, count);
    }

    /**
     * setLanguage persists these constant names, so renaming one makes stored values unreadable by
     * getLanguage.
     */
    public enum Language {
        RUSSIAN, ENGLISH
    }

    /**
     * Each level carries a maximum length; the constant name, not this number, is what setAILevel
     * persists.
     */
    public enum AILevel {
        EASY(3), NORMAL(5), HARD(100);

        private int maxLength;

        private AILevel(int maxLength) {
            this.maxLength = maxLength;
        }

        public int getMaxLength() {
            return maxLength;
        }
    }

    /**
     * Called on the same thread that calls setLanguage, once per listener, in registration order.
     */
    public interface LanguageChangeListener {
        public void onLanguageChanged(Language language);
    }
}
