/*
 * Accumulates play results locally and sends them to Google Play Games. The update methods raise
 * per-size best scores for board sizes 4 to 8, count wins per AI level and losses, and append
 * unlocked achievements. sendData then submits each positive counter to its leaderboard or
 * incremental achievement, zeroes it, and unlocks every stored achievement. The static post
 * methods send a single event right away instead, using the same resource ids as sendData.
 * copyFrom lets one instance take over another's pending values.
 */
package by.briretor.balda.achievement;

import android.content.Context;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerProgress {
    /**
     * Achievements unlocked locally; null by default. sendData unlocks all of them on Play but
     * does not empty the array.
     */
    AchieveType[] unlockedAchievements;
    
    /**
     * Best score per board size since the last sendData; 0 means nothing to submit.
     */
    int score4;
    int score5;
    int score6;
    int score7;
    int score8;
    
    /**
     * Wins per AI level since the last sendData, sent as increments of the pro and expert
     * achievements.
     */
    int winsAtNormal;
    int winsAtHard;
    
    /**
     * Losses since the last sendData, sent as an increment of the fearless achievement.
     */
    int losses;
    
    public AchieveType[] getUnlockedAchievements() {
        return unlockedAchievements;
    }
    
    public void setUnlockedAchievements(AchieveType[] unlockedAchievements) {
        this.unlockedAchievements = unlockedAchievements;
    }
    
    public int getScore4() {
        return score4;
    }
    
    public void setScore4(int score4) {
        this.score4 = score4;
    }
    
    public int getScore5() {
        return score5;
    }
    
    public void setScore5(int score5) {
        this.score5 = score5;
    }
    
    public int getScore6() {
        return score6;
    }
    
    public void setScore6(int score6) {
        this.score6 = score6;
    }
    
    public int getScore7() {
        return score7;
    }
    
    public void setScore7(int score7) {
        this.score7 = score7;
    }
    
    public int getScore8() {
        return score8;
    }
    
    public void setScore8(int score8) {
        this.score8 = score8;
    }
    
    public int getWinsAtNormal() {
        return winsAtNormal;
    }
    
    public void setWinsAtNormal(int winsAtNormal) {
        this.winsAtNormal = winsAtNormal;
    }
    
    public int getWinsAtHard() {
        return winsAtHard;
    }
    
    public void setWinsAtHard(int winsAtHard) {
        this.winsAtHard = winsAtHard;
    }
    
    public int getLosses() {
        return losses;
    }
    
    public void setLosses(int losses) {
        this.losses = losses;
    }
    
    // *** POSTING TO PLAY *** //
    
    public static void postLoss(Context ctx, GoogleApiClient client) {
        // Adds one step to the incremental fearless achievement at once, without touching the
        // local losses counter.
        Games.Achievements.increment(client,
                ctx.getString(R.string.gs_achievement_fearless), 1);
    }
    
    public static void postWin(Context ctx, GoogleApiClient client, SettingsManager.AILevel level) {
        String achievementId = null;
        // Only NORMAL and HARD map to an achievement; any other level leaves the id null and
        // nothing is posted.
        switch (level) {
            case NORMAL:
                achievementId = ctx.getString(R.string.gs_achievement_pro);
                break;
            case HARD:
                achievementId = ctx.getString(R.string.gs_achievement_expert);
                break;
        }
        if (achievementId != null) {
            // Increments by one per call; batched counts go through sendData instead.
            Games.Achievements.increment(client, achievementId, 1);
        }
    }
    
    public static void postAchievement(Context ctx, GoogleApiClient client, AchieveType ach) {
        String achievementId = null;
        // PATIENT, PROFESSIONAL and EXPERT unlock the same ids that postLoss and postWin
        // increment; a type without a case leaves the id null and is skipped.
        switch (ach) {
            case WINNER:
                achievementId = ctx.getString(R.string.gs_achievement_winner);
                break;
            case MINIMALIST:
                achievementId = ctx.getString(R.string.gs_achievement_minimalist);
                break;
            case QUICK:
                achievementId = ctx.getString(R.string.gs_achievement_quick);
                break;
            case STEADY:
                achievementId = ctx.getString(R.string.gs_achievement_steady);
                break;
            case EDITOR:
                achievementId = ctx.getString(R.string.gs_achievement_editor);
                break;
            case PATIENT:
                achievementId = ctx.getString(R.string.gs_achievement_fearless);
                break;
            case PROFESSIONAL:
                achievementId = ctx.getString(R.string.gs_achievement_pro);
                break;
            case EXPERT:
                achievementId = ctx.getString(R.string.gs_achievement_expert);
                break;
        }
        if (achievementId != null) {
            Games.Achievements.unlock(client, achievementId);
        }
    }
    
    public static void postScore(final Context ctx, final GoogleApiClient client, int size, int score) {
        String leaderboardId = null;
        // Only sizes 4 to 8 have a leaderboard; any other size submits nothing.
        switch (size) {
            case 4:
                leaderboardId = ctx.getString(R.string.leaderboard___4__4);
                break;
            case 5:
                leaderboardId = ctx.getString(R.string.leaderboard___5__5);
                break;
            case 6:
                leaderboardId = ctx.getString(R.string.leaderboard___6__6);
                break;
            case 7:
                leaderboardId = ctx.getString(R.string.leaderboard___7__7);
                break;
            case 8:
                leaderboardId = ctx.getString(R.string.leaderboard___8__8);
                break;
        }
        if (leaderboardId != null) {
            // Submits the given score as is; unlike updateScore there is no comparison with
            // earlier values here.
            Games.Leaderboards.submitScore(client, leaderboardId, score);
        }
    }
    
    /**
     * Shallow copy: the achievements array reference is shared, so both instances see the same
     * array until updateAchievements on either one replaces its own with a new array.
     */
    public void copyFrom(PlayerProgress other) {
        this.losses = other.losses;
        this.score4 = other.score4;
        this.score5 = other.score5;
        this.score6 = other.score6;
        this.score7 = other.score7;
        this.score8 = other.score8;
        this.unlockedAchievements = other.unlockedAchievements;
        this.winsAtHard = other.winsAtHard;
        this.winsAtNormal = other.winsAtNormal;
    }
    
    public void updateScore(int size, int score) {
        // Keeps the highest score per size, e.g. score4 of 30 with a new 25 stays 30, while a new
        // 40 raises it to 40; sizes outside 4 to 8 are ignored.
        switch (size) {
            case 4:
                if (score4 < score) {
                    score4 = score;
                }
                break;
            case 5:
                if (score5 < score) {
                    score5 = score;
                }
                break;
            case 6:
                if (score6 < score) {
                    score6 = score;
                }
                break;
            case 7:
                if (score7 < score) {
                    score7 = score;
                }
                break;
            case 8:
                if (score8 < score) {
                    score8 = score;
                }
                break;
        }
    }
    
    public void updateAchievements(AchieveType ach) {
        // Rebuilds the array as the old entries plus the new one; there is no duplicate check, so
        // adding a type twice stores it twice.
        List<AchieveType> achList = new ArrayList<AchieveType>();
        if (this.unlockedAchievements != null && this.unlockedAchievements.length > 0) {
            Collections.addAll(achList, this.unlockedAchievements);
        }
        achList.add(ach);
        // toArray fills and returns this presized array, so the field ends up holding the new
        // array.
        this.unlockedAchievements = new AchieveType[achList.size()];
        this.unlockedAchievements = achList.toArray(this.unlockedAchievements);
    }
    
    public void updateWin(SettingsManager.AILevel level) {
        // Levels other than NORMAL and HARD are not counted.
        switch (level) {
            case NORMAL:
                ++winsAtNormal;
                break;
            case HARD:
                ++winsAtHard;
                break;
        }
    }
    
    public void updateLoss() {
        ++losses;
    }
    
    /**
     * Each counter is submitted only when positive and is reset right after, so a second call with
     * no new results sends no scores or increments.
     */
    public void sendData(final Context ctx, final GoogleApiClient client) {
        if (score4 > 0) {
            Games.Leaderboards.submitScore(client, ctx.getString(R.string.leaderboard___4__4),
                    score4);
            // Zeroing after submission keeps the next sendData from resubmitting the same best
            // score.
            score4 = 0;
        }
        if (score5 > 0) {
            Games.Leaderboards.submitScore(client, ctx.getString(R.string.leaderboard___5__5),
                    score5);
            score5 = 0;
        }
        if (score6 > 0) {
            Games.Leaderboards.submitScore(client, ctx.getString(R.string.leaderboard___6__6),
                    score6);
            score6 = 0;
        }
        if (score7 > 0) {
            Games.Leaderboards.submitScore(client, ctx.getString(R.string.leaderboard___7__7),
                    score7);
            score7 = 0;
        }
        if (score8 > 0) {
            Games.Leaderboards.submitScore(client, ctx.getString(R.string.leaderboard___8__8),
                    score8);
            score8 = 0;
        }
        // Increments by the whole pending count, e.g. 3 losses since the last send add 3 steps at
        // once.
        if (losses > 0) {
            Games.Achievements.increment(client,
                    ctx.getString(R.string.gs_achievement_fearless), losses);
            losses = 0;
        }
        if (winsAtNormal > 0) {
            // Wins at NORMAL and HARD go to the pro and expert achievements respectively.
            Games.Achievements.increment(client, ctx.getString(R.string.gs_achievement_pro),
                    winsAtNormal);
            winsAtNormal = 0;
        }
        if (winsAtHard > 0) {
            Games.Achievements.increment(client, ctx.getString(R.string.gs_achievement_expert),
                    winsAtHard);
            winsAtHard = 0;
        }
        // Same type-to-id mapping as postAchievement; the array is kept, so each call unlocks
        // every stored achievement again.
        if (unlockedAchievements != null) {
            for (AchieveType ach : unlockedAchievements) {
                String achievementId = null;
                switch (ach) {
                    case WINNER:
                        achievementId = ctx.getString(R.string.gs_achievement_winner);
                        break;
                    case MINIMALIST:
                        achievementId = ctx.getString(R.string.gs_achievement_minimalist);
                        break;
                    case QUICK:
                        achievementId = ctx.getString(R.string.gs_achievement_quick);
                        break;
                    case STEADY:
                        achievementId = ctx.getString(R.string.gs_achievement_steady);
                        break;
                    case EDITOR:
                        achievementId = ctx.getString(R.string.gs_achievement_editor);
                        break;
                    case PATIENT:
                        achievementId = ctx.getString(R.string.gs_achievement_fearless);
                        break;
                    case PROFESSIONAL:
                        achievementId = ctx.getString(R.string.gs_achievement_pro);
                        break;
                    case EXPERT:
                        achievementId = ctx.getString(R.string.gs_achievement_expert);
                        break;
                }
                if (achievementId != null) {
                    Games.Achievements.unlock(client, achievementId);
                }
            }
        }
    }
}
