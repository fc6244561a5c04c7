/*
 * Tracks the points a player earns toward a hint and reports how full the hint meter is, as a
 * fraction from 0 to 1. Each difficulty has its own threshold. The level is read from settings on
 * every call, so a change of difficulty changes the fill while the stored points stay the same.
 * Callers start or resume a game, feed in earned points, and reset the points when a hint is used.
 */
package by.briretor.balda.util;

import android.content.Context;

import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.settings.SettingsManager.AILevel;

import java.util.EnumMap;

public class HintHandler {
	private static final EnumMap<AILevel, Integer> POINTS = new EnumMap<AILevel, Integer>(AILevel.class);

	private final SettingsManager settings;
	private int hintPoints;

	static {
		POINTS.put(AILevel.EASY, 6);
		POINTS.put(AILevel.NORMAL, 12);
		POINTS.put(AILevel.HARD, 24);
	}

	public HintHandler(Context ctx) {
		settings = SettingsManager.getInstance(ctx.getApplicationContext());
	}

	public float handleScore(int points) {
		hintPoints += points;
		return calculateFill();
	}

	private float calculateFill() {
		final AILevel level = settings.getAILevel();
		final int needPoints = POINTS.get(level);
		// NORMAL needs 12, so 6 points give 0.5, and 30 points give 2.5, which is capped to 1.
		float fill = (float) hintPoints / needPoints;
		if (fill > 1.0F) {
			fill = 1.0F;
		}
		return fill;
	}

	public int getHintPoints() {
		return hintPoints;
	}

	public float resume(int hintPoint) {
		this.hintPoints = hintPoint;
		return calculateFill();
	}

	public float start() {
		final AILevel level = settings.getAILevel();
		switch (level) {
		case EASY:
			// Easy games begin with a hint already available.
			hintPoints = POINTS.get(level);
			break;
		case NORMAL:
		case HARD:
			hintPoints = 0;
			break;
		}
		return calculateFill();
	}

	public void useHint() {
		hintPoints = 0;
	}

	public int getTotalPoints() {
		final AILevel level = settings.getAILevel();
		return POINTS.get(level);
	}

	public int getRequiredPoints() {
		final AILevel level = settings.getAILevel();
		final int needPoints = POINTS.get(level);
		// This goes negative once the stored points pass the threshold.
		return needPoints - hintPoints;
	}

	public boolean isHintAvailable() {
		final AILevel level = settings.getAILevel();
		final int needPoints = POINTS.get(level);
		return hintPoints >= needPoints;
	}

	public float restore() {
		final AILevel level = settings.getAILevel();
		hintPoints = POINTS.get(level);
		return 1.0F;
	}

}
