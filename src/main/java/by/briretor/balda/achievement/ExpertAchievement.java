/*
 * Expert achievement whose description is a format string filled with the number of hard-level
 * wins still needed for the 25-win threshold, read from the same settings counter that onVictory
 * increments.
 */
package by.briretor.balda.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;

import by.briretor.balda.settings.SettingsManager;

public class ExpertAchievement extends Achievement {
	public static final int ACHIEVEMENT_EXPERT_WINS_THRESHOLD = 25;
	
	private final Context ctx;
	
	protected ExpertAchievement(Context ctx, Drawable icon, String name, String description, AchieveType type) {
		super(icon, name, description, type);
		
		// Only the application context is kept, so this object, held in a static map, does not
		// retain the context it was given.
		this.ctx = ctx.getApplicationContext();				
	}
	
	@Override
	public String getDescription() {
		SettingsManager settings = SettingsManager.getInstance(ctx);
		SettingsManager.AILevel level = SettingsManager.AILevel.HARD;
		int winAtHard = settings.getInteger(AchievementManager.WIN_AT_LEVEL_KEY + level, 0);
		int remaining = ACHIEVEMENT_EXPERT_WINS_THRESHOLD - winAtHard;
				
		// Example: 10 hard wins shows 15; at 25 or more wins it shows 25, not zero or a negative
		// number.
		if (remaining <= 0) {			
			remaining = ACHIEVEMENT_EXPERT_WINS_THRESHOLD;
		}
		
		// The description resource must contain exactly one integer placeholder for the remaining
		// count.
		return String.format(description, remaining);		
	}
}
