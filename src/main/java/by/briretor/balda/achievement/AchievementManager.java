/*
 * Static manager that decides which achievement a finished game unlocks. It records wins, losses,
 * scores and unlocks with Google Play games services when a client is set. Otherwise it records
 * them in a PlayerProgress that is saved as JSON in settings. init must run first: it loads or
 * migrates that progress and fills the type-to-achievement map that every game-end method reads.
 * Counters and unlock flags live in their own settings keys, apart from the PlayerProgress copy. A
 * static streak counter, moved by resumeStreak and stopStreak, feeds the steady check.
 */
package by.briretor.balda.achievement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.settings.SettingsManager.AILevel;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.SimpleType;

public class AchievementManager {
	private static final String TAG = AchievementManager.class.getSimpleName();
	
	// game steady
	public static final int ACHIEVEMENT_STEADY_STREAK_LENGTH = 5;
	
	// minimalist
	public static final int ACHIEVEMENT_MINIMALIST_MAX_LETTERS = 2; // smaller or equal
	/**
	 * Example: winning words "ab", "cd", "ef", "ghi" contain three words of at most two letters,
	 * which is enough.
	 */
	public static final int ACHIEVEMENT_MINIMALIST_SHORT_WORDS = 3;
	
	// score at sizes of field
	public static final String SCORE_AT_SIZE_KEY = "score_at_size_";
	
	// winner
	private static final String WINNER_ACHIEVEMENT_KEY = "winner_achievement_key";
	
	// minimalist
	private static final String MINIMALIST_ACHIEVEMENT_KEY = "minimalist_achievement_key";
	
	// editor
	private static final String EDITOR_ACHIEVEMENT_KEY = "editor_achievement_key";
	
	// quick
	private static final String QUICK_ACHIEVEMENT_KEY = "quick_achievement_key";
	
	// winn at level
	public static final String WIN_AT_LEVEL_KEY = "winn_at_level_";	
	
	// steady
	private static final String STEADY_ACHIEVEMENT_KEY = "steady_achievement_key";
	
	// player lost counter
	public static final String LOSS_COUNTER_KEY = "loss_counter_key";
	
	/**
	 * Set on the first init, after which the legacy per-key values have been copied into the
	 * player progress; later inits load the saved JSON instead.
	 */
	private static final String COMPATIBILITY_RESTORED_KEY = "compatibility_restored";
	
	// achievement type to achievement map
	private static final EnumMap<AchieveType, Achievement> ACHIEVEMENTS_MAP 
		= new EnumMap<AchieveType, Achievement>(AchieveType.class);
	
	// current steady game streak
	private static int gameStreak = 0;
	
	/**
	 * While null, every post falls back to updating sPlayerProgress and saving it locally.
	 */
	private static GoogleApiClient sGamesClient;	
	/**
	 * Final and shared: loading copies into this instance rather than replacing it.
	 */
	private static final PlayerProgress sPlayerProgress = new PlayerProgress();
	
	/**
	 * When a non-null client arrives, the locally gathered progress is sent to it and the progress
	 * is then saved again.
	 */
	public static void setGamesClient(Context ctx, GoogleApiClient gamesClient) {
		sGamesClient = gamesClient;
		if (sGamesClient != null) {
			sPlayerProgress.sendData(ctx, gamesClient);
			savePlayerProgress(ctx);
		}
	}
	
	/**
	 * Load player progress. Init achievements map.
	 */
	public static void init(Context ctx) {
		// The streak restarts from zero on every init.
		gameStreak = 0;
		
		// check if this client was already updated to compatible with Google Game Services version
		SettingsManager settings = SettingsManager.getInstance(ctx);
		// On the first run the flag is written before the legacy values are copied and saved, so
		// the migration runs at most once.
		if (settings.isBoolean(COMPATIBILITY_RESTORED_KEY, false)) {
			loadSavedProgress(ctx);
		} else {
			settings.setBoolean(COMPATIBILITY_RESTORED_KEY, true);
			restore(ctx);
			savePlayerProgress(ctx);
		}
		
		// Fills the map only after progress is loaded; calling init again replaces the map
		// entries.
		initAchievs(ctx);
	}
	
	/**
	 * Empty or missing JSON, a null result or a parse error all leave sPlayerProgress unchanged.
	 */
	private static void loadSavedProgress(Context ctx) {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		
		String playerProgressJson = settings.getPlayerProgressJson();
		if (TextUtils.isEmpty(playerProgressJson)) {
			Log.d(TAG, "no saved player progress");
		} else {
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				PlayerProgress playerProgress = mapper.readValue(playerProgressJson, 
						SimpleType.construct(PlayerProgress.class));
				if (playerProgress != null) {
					sPlayerProgress.copyFrom(playerProgress);
					Log.d(TAG, "player progress loaded");
				} else {
					Log.e(TAG, "can't load player progress, null");
				}
			} catch (Exception e) {
				Log.e(TAG, "can't load player progress", e);
			}
		}
	}
	
	/**
	 * Serializes sPlayerProgress with Jackson into settings; on failure it logs, and the
	 * previously saved JSON stays.
	 */
	private static void savePlayerProgress(Context ctx) {
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			String playerProgressJson = mapper.writeValueAsString(sPlayerProgress);
			
			SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
			settings.setPlayerProgressJson(playerProgressJson);
			
			Log.d(TAG, "player progress saved: " + playerProgressJson);			
		} catch (Exception e) {
			Log.e(TAG, "can't save player progress", e);
		}
	}
	
	private static void restore(Context ctx) {
		SettingsManager settings = SettingsManager.getInstance(ctx);

		// restore board size scores
		for (int size = 4, i = 0; i < 5; size++, i++) {
			int score = settings.getInteger(SCORE_AT_SIZE_KEY + size, 0);
			
			switch (size) {
			case 4:
				sPlayerProgress.score4 = score;
				break;
			case 5:
				sPlayerProgress.score5 = score;
				break;
			case 6:
				sPlayerProgress.score6 = score;
				break;
			case 7:
				sPlayerProgress.score7 = score;
				break;
			case 8:
				sPlayerProgress.score8 = score;
				break;
			}
		}	
		
		// restore achievs
		List<AchieveType> unlockedAchievs = new ArrayList<AchieveType>();
		// PROFESSIONAL, EXPERT and PATIENT have no case here, so this loop never marks them
		// unlocked.
		AchieveType[] types = AchieveType.values();		
		
		for (int i = 0; i < types.length; i++) {
			AchieveType type = types[i];
			boolean unlocked = false;
			
			switch (type) {
			case WINNER:
				unlocked = settings.isBoolean(WINNER_ACHIEVEMENT_KEY, false);
				break;
			case MINIMALIST:
				unlocked = settings.isBoolean(MINIMALIST_ACHIEVEMENT_KEY, false);
				break;
			case QUICK:
				unlocked = settings.isBoolean(QUICK_ACHIEVEMENT_KEY, false);
				break;
			case STEADY:
				unlocked = settings.isBoolean(STEADY_ACHIEVEMENT_KEY, false);
				break;
			case EDITOR:
				unlocked = settings.isBoolean(EDITOR_ACHIEVEMENT_KEY, false);
				break;
			}
			
			if (unlocked) {
				unlockedAchievs.add(type);
			}			
		}
		
		sPlayerProgress.unlockedAchievements = new AchieveType[unlockedAchievs.size()];
		// The pre-sized array is filled and returned by toArray.
		sPlayerProgress.unlockedAchievements = unlockedAchievs.toArray(sPlayerProgress.unlockedAchievements);
		
		// restore wins at levels
		sPlayerProgress.winsAtNormal = settings.getInteger(WIN_AT_LEVEL_KEY + AILevel.NORMAL, 0);
		// The key is the prefix followed by the level's string form, the same key onVictory and
		// ExpertAchievement use.
		sPlayerProgress.winsAtHard = settings.getInteger(WIN_AT_LEVEL_KEY + AILevel.HARD, 0);
		
		// losses
		sPlayerProgress.losses = settings.getInteger(LOSS_COUNTER_KEY, 0);			
	}	
	
	/**
	 * Icons, titles and descriptions are read by enum ordinal. Each resource array must list its
	 * entries in AchieveType order and hold at least one entry per type, or indexing fails.
	 */
	private static void initAchievs(Context ctx) {
		AchieveType[] types = AchieveType.values();		
		TypedArray array = ctx.getResources().obtainTypedArray(R.array.achievements_icons_ids);		
		int[] icons = new int[array.length()];
		
		for (int i = 0; i < icons.length; i++) {
			icons[i] = array.getResourceId(i, 0);
		}
		
		// A TypedArray must be recycled once the ids have been copied out.
		array.recycle();
		
		String[] titles = ctx.getResources().getStringArray(R.array.achievement_names);
		String[] descriptions = ctx.getResources().getStringArray(R.array.achievement_short_desc);		 
		Context appCtx = ctx.getApplicationContext();
		
		for (int i = 0; i < types.length; i++) {
			AchieveType type = types[i];
			Drawable icon = ctx.getResources().getDrawable(icons[i]);
			String title = titles[i];
			String desc = descriptions[i];
			
			Achievement achieve = Achievement.newAchievement(appCtx, icon, title, desc, type);
			ACHIEVEMENTS_MAP.put(type, achieve);
		}
	}
	
	/**
	 * With a client, the unlock is only posted and sPlayerProgress is left untouched; without one,
	 * it is recorded locally and saved.
	 */
	private static void unlock(Context ctx, Achievement achieve) {
		if (sGamesClient != null) {
			PlayerProgress.postAchievement(ctx, sGamesClient, achieve.getType());
		} else {
			Log.d(TAG, "achievement unlocked: " + achieve.getType() + ", but there is no GamesClient. " +
					"Saving player progress locally.");
			
			sPlayerProgress.updateAchievements(achieve.getType());
			savePlayerProgress(ctx);
		}
	}
	
	/**
	 * Same choice as unlock: post to the client, or update the local win count and save.
	 */
	private static void postWin(Context ctx, AILevel level) {
		if (sGamesClient != null) {
			PlayerProgress.postWin(ctx, sGamesClient, level);
		} else {
			Log.d(TAG, "win but there is no GamesClient. Saving player progress locally.");			
			
			sPlayerProgress.updateWin(level);
			savePlayerProgress(ctx);
		}		
	}
	
	/**
	 * Same choice as unlock: post to the client, or update the local loss count and save.
	 */
	private static void postLoss(Context ctx) {
		if (sGamesClient != null) {
			PlayerProgress.postLoss(ctx, sGamesClient);
		} else {
			Log.d(TAG, "loss but there is no GamesClient. Saving player progress locally.");
			
			sPlayerProgress.updateLoss();
			savePlayerProgress(ctx);
		}		
	}	
	
	/**
	 * Get new achievement gained or null if no one.
	 */
	public static Achievement onVictory(Context ctx, List<String> words) {
		// The per-level win counter is bumped and the win posted before any check. The checks then
		// run in order: pro/expert, winner, minimalist, quick, steady. At most one achievement is
		// returned per win. For example, the 25th hard win returns EXPERT and skips all later
		// checks.
		SettingsManager settings = SettingsManager.getInstance(ctx);

		// check "pro" and "expert" achievements
		AILevel level = settings.getAILevel();
		int winAtLevel = settings.getInteger(WIN_AT_LEVEL_KEY + level, 0);
		winAtLevel++;
		settings.setInteger(WIN_AT_LEVEL_KEY + level, winAtLevel);
		
		postWin(ctx, level);
		
		Achievement achievement = null;
		
		// Levels other than NORMAL and HARD fall through to the winner check.
		switch (level) {
		case NORMAL:
			if (winAtLevel == ProAchievement.ACHIEVEMENT_PRO_WINS_THRESHOLD) {
				achievement = ACHIEVEMENTS_MAP.get(AchieveType.PROFESSIONAL);
				unlock(ctx, achievement);
				return achievement;
			}
			
			break;
		case HARD:
			if (winAtLevel == ExpertAchievement.ACHIEVEMENT_EXPERT_WINS_THRESHOLD) {
				achievement = ACHIEVEMENTS_MAP.get(AchieveType.EXPERT);
				unlock(ctx, achievement);
				return achievement;
			}
			
			break;
		}		
		
		// check winner achievement
		boolean isWinnerUnlocked = settings.isBoolean(WINNER_ACHIEVEMENT_KEY, false); 
		
		// The first win unlocks WINNER; in that same win, minimalist, quick and steady are not
		// checked.
		if (!isWinnerUnlocked) {
			settings.setBoolean(WINNER_ACHIEVEMENT_KEY, true);
			achievement = ACHIEVEMENTS_MAP.get(AchieveType.WINNER);
			unlock(ctx, achievement);
		} else {
			// check minimalist
			boolean isMinimalUnlocked = settings.isBoolean(MINIMALIST_ACHIEVEMENT_KEY, false);
			if (!isMinimalUnlocked) {
				int shortWords = 0;
				
				// words must be non-null; every word of at most two letters counts.
				for (String word : words) {
					if (word.length() <= ACHIEVEMENT_MINIMALIST_MAX_LETTERS) {
						shortWords++;
					}
				}
				
				if (shortWords >= ACHIEVEMENT_MINIMALIST_SHORT_WORDS) {
					settings.setBoolean(MINIMALIST_ACHIEVEMENT_KEY, true);
					achievement = ACHIEVEMENTS_MAP.get(AchieveType.MINIMALIST);
					unlock(ctx, achievement);
					return achievement;
				}
			}
			
			// check quick
			int timeout = settings.getTimeout();
			// Quick counts only when the timeout setting equals the one-minute constant at the
			// moment of victory.
			if (timeout == SettingsManager.TIMEOUT_1_MIN) {
				boolean isQuickUnlocked = settings.isBoolean(QUICK_ACHIEVEMENT_KEY, false);
				
				if (!isQuickUnlocked) {
					settings.setBoolean(QUICK_ACHIEVEMENT_KEY, true);
					achievement = ACHIEVEMENTS_MAP.get(AchieveType.QUICK);
					unlock(ctx, achievement);
					return achievement;
				}
			}
			
			// check steady (game streak)
			if (gameStreak == ACHIEVEMENT_STEADY_STREAK_LENGTH) {
				boolean isSteadyUnlocked = settings.isBoolean(STEADY_ACHIEVEMENT_KEY, false);
				
				if (!isSteadyUnlocked) {
					settings.setBoolean(STEADY_ACHIEVEMENT_KEY, true);
					achievement = ACHIEVEMENTS_MAP.get(AchieveType.STEADY);
					unlock(ctx, achievement);
					return achievement;
				}
			}
		}
		
		// Null here means no achievement was unlocked by this win.
		return achievement;
	}
	
	/**
	 * Get new achievement gained or null if no one.
	 */
	public static Achievement onDrawGame(Context ctx) {
		// check steady (game streak)
		SettingsManager settings = SettingsManager.getInstance(ctx);
		
		// A draw touches no win or loss counter; only the steady streak is checked.
		if (gameStreak == ACHIEVEMENT_STEADY_STREAK_LENGTH) {
			boolean isSteadyUnlocked = settings.isBoolean(STEADY_ACHIEVEMENT_KEY, false);
			if (!isSteadyUnlocked) {
	    		settings.setBoolean(STEADY_ACHIEVEMENT_KEY, true);
	    		
	    		Achievement achievement = ACHIEVEMENTS_MAP.get(AchieveType.STEADY); 
	    		unlock(ctx, achievement);
	    		
	    		return achievement;
	    	}
		}
		
		return null;
	}
	
	/**
	 * Get new achievement gained or null if no one.
	 */
	public static Achievement onLoss(Context ctx) {
		// check loss counter
		SettingsManager settings = SettingsManager.getInstance(ctx);
		// The loss is counted in settings before it is posted, and patient unlocks only on the
		// loss that makes the counter equal the threshold.
		int counter = settings.getInteger(LOSS_COUNTER_KEY, 0);
		counter++;
		settings.setInteger(LOSS_COUNTER_KEY, counter);
		
		postLoss(ctx);
		
		Achievement achievement = null;
		
				
		// On that threshold loss, steady is not checked in the same call.
		if (counter == PatientAchievement.ACHIEVEMENT_PATIENT_LOSSES_THRESHOLD) {
			achievement = ACHIEVEMENTS_MAP.get(AchieveType.PATIENT);
			unlock(ctx, achievement);
		} else {
			// check steady (game streak)
			if (gameStreak == ACHIEVEMENT_STEADY_STREAK_LENGTH) {
				boolean isSteadyUnlocked = settings.isBoolean(STEADY_ACHIEVEMENT_KEY, false);
				
				if (!isSteadyUnlocked) {
					settings.setBoolean(STEADY_ACHIEVEMENT_KEY, true);
					achievement = ACHIEVEMENTS_MAP.get(AchieveType.STEADY);
					unlock(ctx, achievement);
					return achievement;
				}
			}
		}		
		
		return achievement;
	}
	
	/**
	 * Call this after user adds new word to dic.
	 */
	public static void handleWordAdded(final Context ctx) {
		// The first call unlocks EDITOR and shows a toast; later calls do nothing.
		SettingsManager settings = SettingsManager.getInstance(ctx);
		boolean unlocked = settings.isBoolean(EDITOR_ACHIEVEMENT_KEY, false);
		
		if (!unlocked) {
			settings.setBoolean(EDITOR_ACHIEVEMENT_KEY, true);
			Achievement achievement = ACHIEVEMENTS_MAP.get(AchieveType.EDITOR);
			unlock(ctx, achievement);
			
			// The message is formatted now, so the delayed runnable only needs the string.
			final String message = ctx.getString(R.string.achievement_toast, achievement.getName());
			// A Handler built with no looper argument binds to the calling thread's looper, so the
			// caller's thread must have one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();					
				}
			}, 1500);
		}		
	}
	
	/**
	 * Stop counting game streak.
	 */
	public static void stopStreak() {
		// Any game that should break the streak must call this; the steady checks see zero
		// afterwards.
		gameStreak = 0;
		Log.d(TAG, "game streak interrupted");
	}
	
	/**
	 * Continue counting game streak.
	 */
	public static void resumeStreak() {
		// Called once per counted game; the steady checks compare this value with the streak
		// length after the game ends.
		gameStreak++;
		Log.d(TAG, "game streak length: " + gameStreak);
	}
	
	/**
	 * Posts the score for the current field size, or saves it locally without a games client.
	 */
	public static void saveGameScore(final Context ctx, int score) {
		SettingsManager settings = SettingsManager.getInstance(ctx);
		// The score is filed under the field size setting read at the time of this call.
		int size = settings.getFieldSize();
		
		if (sGamesClient != null) {
			PlayerProgress.postScore(ctx, sGamesClient, size, score);
		} else {
			Log.d(TAG, "score gained: " + score + ", but there is no GamesClient. " +
					"Saving player progress locally.");
			
			sPlayerProgress.updateScore(size, score);
			savePlayerProgress(ctx);
		}		
	}
	
	/**
	 * Get achievement of the given type.
	 */
	public static Achievement getAchievement(AchieveType type) {
		// Returns null until init has filled the map.
		return ACHIEVEMENTS_MAP.get(type);
	}
}
