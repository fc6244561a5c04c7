/*
 * Scales a raw word score by 1, 2 or 4 for easy, normal and hard, so 5 raw points become 5, 10 or
 * 20. A level outside those cases keeps the raw score.
 */
package by.briretor.balda.util;

import by.briretor.balda.settings.SettingsManager.AILevel;

public class ScoreBalancer {
	private static final float EASY_MULTIPLIER = 1.0F;
	private static final float NORMAL_MULTIPLIER = 2.0F;
	private static final float HARD_MULTIPLIER = 4.0F;

	public static int getScore(int rawScore, AILevel level) {
		int balancedScore = rawScore;
		switch (level) {
		case EASY:
			balancedScore = Math.round(rawScore * EASY_MULTIPLIER);
			break;
		case NORMAL:
			balancedScore = Math.round(rawScore * NORMAL_MULTIPLIER);
			break;
		case HARD:
			balancedScore = Math.round(rawScore * HARD_MULTIPLIER);
			break;
		}
		return balancedScore;
	}
}
