/*
 * Singleton that keeps the current saved game in memory and stores it as JSON text through
 * SettingsManager. loadGame parses the stored JSON into a SavedGame with Jackson. Saves are queued
 * on one worker thread that turns the word lists into arrays and writes the result. deleteGame
 * clears memory and storage both at once and again after queued saves. The object's monitor guards
 * the game field between the UI thread and the worker.
 */
package by.briretor.balda.save;

import android.content.Context;
import android.text.TextUtils;

import by.briretor.balda.Log;
import by.briretor.balda.settings.SettingsManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.SimpleType;

public class GameManager {

  private static final String TAG = GameManager.class.getSimpleName();

  /**
   * Last loaded or saved game, or null when there is none. Every read and write happens while
   * holding this object's monitor.
   */
  private SavedGame game;
  /**
   * A single thread runs saves one at a time in the order they were submitted, so the last
   * submitted save is what ends up stored.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(1);

  private GameManager() {
  }

  /**
   * Holder idiom: the instance is created on the first call, and class initialisation makes that
   * thread-safe.
   */
  public static GameManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public synchronized void loadGame(Context ctx) {
    SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
    // Cleared first, so a missing or unreadable save leaves getSavedGame returning null rather
    // than an older game.
    game = null;
    String json = settings.getSavedGameJson();
    // Covers both a null and an empty stored string.
    if (TextUtils.isEmpty(json)) {
      Log.d(TAG, "no saved game");
    } else {
      ObjectMapper mapper = new ObjectMapper();
      try {
        // Any parse failure erases the stored JSON, so the next load does not fail on it again. A
        // null result is only logged, and storage is kept.
        game = mapper.readValue(json, SimpleType.construct(SavedGame.class));
        if (game != null) {
          Log.d(TAG, "saved game loaded, start word = " + game.getStartWord());
        } else {
          Log.e(TAG, "can't load saved game, null");
        }
      } catch (Exception e) {
        Log.e(TAG, "can't load saved game", e);
        settings.setSavedGameJson(null);
      }
    }
  }

  public synchronized SavedGame getSavedGame() {
    return game;
  }

  /**
   * Same as the full overload, with hint points set to 0.
   */
  public void saveGameAsync(final Context ctx, final Character[][] letters, final String startWord, final List<String> firstPlayerWords,
                            final List<String> secondPlayerWords, final int firstPlayerScore, final int secondPlayerScore,
                            final boolean singlePlayerGame, final Turn turn) {
    saveGameAsync(ctx, letters, startWord, firstPlayerWords, secondPlayerWords, firstPlayerScore, secondPlayerScore, singlePlayerGame, turn, 0);
  }

  public void saveGameAsync(final Context ctx, final Character[][] letters, final String startWord, final List<String> firstPlayerWords,
                            final List<String> secondPlayerWords, final int firstPlayerScore, final int secondPlayerScore,
                            final boolean singlePlayerGame, final Turn turn, final int hintPoints) {
    // The lists are read when the task runs on the worker, not at submission, so changes the
    // caller makes before then end up in the save. letters is stored by reference.
    executor.submit(new Runnable() {
      @Override
      public void run() {
        try {
          String[] wordsArrayFirst = new String[firstPlayerWords.size()];
          firstPlayerWords.toArray(wordsArrayFirst);
          String[] wordsArraySecond = new String[secondPlayerWords.size()];
          secondPlayerWords.toArray(wordsArraySecond);
          saveGame(ctx, letters, startWord, wordsArrayFirst, wordsArraySecond, firstPlayerScore, secondPlayerScore, singlePlayerGame, turn, hintPoints);
        } catch (Exception ex) {
          Log.e(TAG, "error occured while saving", ex);
        }
      }
    });
  }

  private synchronized void saveGame(Context ctx, Character[][] letters, String startWord, String[] playerWords, String[] aiWords, int playerScore,
                                     int aiScore, boolean singlePlayerGame, Turn turn, int hintPoints) {
    // If letters or startWord is null, nothing is saved, and memory and storage stay as they were.
    if (letters != null && startWord != null) {
      // The existing object is updated in place, so a SavedGame obtained earlier from getSavedGame
      // sees these new values.
      if (game == null) {
        game = new SavedGame();
      }
      // The playerScore and playerWords parameters fill the first-player fields, and aiScore and
      // aiWords fill the second-player fields.
      game.firstPlayerScore = playerScore;
      game.firstPlayerWords = playerWords;
      game.secondPlayerScore = aiScore;
      game.secondPlayerWords = aiWords;
      game.letters = letters;
      game.startWord = startWord;
      game.singlePlayerGame = singlePlayerGame;
      game.turn = turn;
      game.hintPoints = hintPoints;
      ObjectMapper mapper = new ObjectMapper();
      try {
        String json = mapper.writeValueAsString(game);
        SettingsManager.getInstance(ctx.getApplicationContext()).setSavedGameJson(json);
        Log.d(TAG, "game saved: " + json);
      } catch (Exception e) {
        Log.e(TAG, "can't save game", e);
      }
    } else {
      Log.e(TAG, "can't save game, letters or start word is null");
    }
  }

  public void deleteGame(final Context context) {
    // Clears memory as well as storage, so a later getSavedGame returns null. The same runs again
    // on the worker thread after the saves already submitted, so none of them brings the game back.
    Runnable delete = new Runnable() {
      @Override
      public void run() {
        synchronized (GameManager.this) {
          game = null;
          SettingsManager.getInstance(context.getApplicationContext()).setSavedGameJson(null);
        }
      }
    };
    delete.run();
    executor.submit(delete);
  }

  private static class InstanceHolder {
    private static final GameManager INSTANCE = new GameManager();
  }

  /**
   * Whose move it is, stored with the game so a restored game resumes with the right player.
   */
  public static enum Turn {
    FIRST_PLAYER, SECOND_PLAYER,
  }
}
