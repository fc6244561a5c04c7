/*
 * Caps the length of the computer's next word so that games end close rather than being won
 * outright. It averages the human's word lengths and takes the human's score lead. When the human
 * moves last, it adds one more average word to that lead. It then picks a cap from fixed bands for
 * each difficulty, with coin flips at some band edges. The one shared Random makes results vary
 * between calls with equal input.
 */
package by.briretor.balda.util;

import by.briretor.balda.Log;
import by.briretor.balda.settings.SettingsManager.AILevel;

import java.util.List;
import java.util.Random;

public class AIBalancer {
	private static final String TAG = AIBalancer.class.getSimpleName();
	private static final Random rand = new Random();
	
	/**
	 * Returns 0 or a length cap. The first player's words and score are treated as the human's, as
	 * the log messages show. A null level makes the switch throw.
	 */
	public static int getMaxWordLength(AILevel level, List<String> firstPlayerWords, int firstPlayerScore, int secondPlayerScore, int emptyCells) {
		int maxWordLength = 0;
		int wordDiff = firstPlayerScore - secondPlayerScore;
		int avgWordLength;
		if (firstPlayerWords != null && !firstPlayerWords.isEmpty()) {
			float sumLengths = 0;
			for (String s : firstPlayerWords) {
				sumLengths += s.length();
			}
			// Summing into a float keeps the fraction until rounding. Lengths 4, 5 and 6 average
			// to 5, and lengths 4 and 5 give 4.5, which rounds to 5.
			avgWordLength = Math.round(sumLengths / firstPlayerWords.size());
		} else {
			if (level == AILevel.HARD) {
				//Use normal length for hard without human words
				avgWordLength = AILevel.NORMAL.getMaxLength();
			} else {
				avgWordLength = level.getMaxLength();
			}
		}
		// The expected length of the human's last word is added to the lead. For example, scores
		// 10 and 6 with an average of 5 give a lead of 4, then 9.
		if (emptyCells % 2 == 0) {
			//Human turn will be last one
			Log.d(TAG, "human turn will be last one, human word length = " + avgWordLength);
			wordDiff += avgWordLength;
		}
		switch (level) {
		case EASY:
			if (firstPlayerScore == 0) {
				if (secondPlayerScore == 0) {
					Log.d(TAG, "easy: human skipped first turn, let's give in");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				} else if (rand.nextInt(2) == 0) {
					Log.d(TAG, "easy: human skipped his turn again, let's give him chance again");
				} else {
					Log.d(TAG, "easy: human skipped his turn again, let's give in");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				}
			} else if (wordDiff >= AILevel.EASY.getMaxLength() * 2) {
				Log.d(TAG, "easy: human is leading great, let's try harder");
				maxWordLength = avgWordLength;
			} else if (wordDiff > AILevel.EASY.getMaxLength()) {
				Log.d(TAG, "easy: human is leading enough, that's ok");
				maxWordLength = AILevel.EASY.getMaxLength();
			} else if (wordDiff > -AILevel.EASY.getMaxLength()) {
				Log.d(TAG, "easy: human is not leading enough, give in");
				maxWordLength = AILevel.EASY.getMaxLength() - 1;
			} else {
				if (rand.nextInt(2) == 0) {
					Log.d(TAG, "easy: human is losing hard, skiping turn");
					maxWordLength = 0;
				} else {
					Log.d(TAG, "easy: human is losing hard, give in");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				}
			}
			break;
		case HARD:
			// The hard bands scale with the human's average. With an average of 5, a lead below
			// -10 uses the easy cap, below -5 the normal cap, and otherwise the hard cap.
			if (wordDiff < -avgWordLength * 2) {
				Log.d(TAG, "hard: human is losing too hard, give in a lot");
				maxWordLength = AILevel.EASY.getMaxLength();
			} else if (wordDiff < -avgWordLength) {
				Log.d(TAG, "hard: human is losing mild, give in a bit");
				maxWordLength = AILevel.NORMAL.getMaxLength();
			} else {
				Log.d(TAG, "hard: human is losing not too much, doing our best");
				maxWordLength = AILevel.HARD.getMaxLength();
			}
			break;
		case NORMAL:
			if (firstPlayerScore == 0) {
				if (secondPlayerScore == 0) {
					Log.d(TAG, "normal: human skipped first turn, let's give in");
					maxWordLength = AILevel.EASY.getMaxLength();
				} else if (rand.nextInt(2) == 0) {
					Log.d(TAG, "normal: human skipped his turn again, let's give him chance again");
				} else {
					Log.d(TAG, "normal: human skipped his turn again, let's give in");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				}
			} else if (wordDiff > 0) {
				int newDiff = 0;
				// Each case has a one-in-three chance, aiming one above, at or one below the lead.
				// A lead of 7 gives a cap of 8, 7 or 6, and the cap is raised to the easy cap
				// minus one if it falls below that.
				switch (rand.nextInt(3)) {
				case 0:
					Log.d(TAG, "normal: human is leading, need to win");
					newDiff = wordDiff + 1;
					break;
				case 1:
					Log.d(TAG, "normal: human is leading, need draw game");
					newDiff = wordDiff;
					break;
				case 2:
					Log.d(TAG, "normal: human is leading, let him win");
					newDiff = wordDiff - 1;
					break;
				}
				if (newDiff < AILevel.EASY.getMaxLength() - 1) {
					Log.d(TAG, "normal: human is leading, but not hard");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				} else {
					maxWordLength = newDiff;
				}
			} else if (wordDiff > -AILevel.NORMAL.getMaxLength()) {
				Log.d(TAG, "normal: human is losing, give in");
				maxWordLength = AILevel.EASY.getMaxLength();
			} else {
				if (rand.nextInt(2) == 0) {					
					Log.d(TAG, "normal: human is losing hard, skiping turn");
					maxWordLength = 0;
				} else {
					Log.d(TAG, "normal: human is losing hard, give in");
					maxWordLength = AILevel.EASY.getMaxLength() - 1;
				}
			}
			break;
		// A level with no case of its own uses its own maximum length.
		default:
			maxWordLength = level.getMaxLength();
			break;
		}
		return maxWordLength;
	}
}
