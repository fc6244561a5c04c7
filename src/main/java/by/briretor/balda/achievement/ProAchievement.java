/*
 * Fills the pro achievement's description template with the wins at NORMAL level still needed,
 * reading the stored win counter on every call.
 */
package by.briretor.balda.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;

import by.briretor.balda.settings.SettingsManager;

public class ProAchievement extends Achievement {
    public static final int ACHIEVEMENT_PRO_WINS_THRESHOLD = 25;
    
    private final Context ctx;
    
    protected ProAchievement(final Context ctx, final Drawable icon, final String name,
            final String description, final AchieveType type) {
        super(icon, name, description, type);
        this.ctx = ctx.getApplicationContext();
    }
    
    @Override
    public String getDescription() {
        final SettingsManager settings = SettingsManager.getInstance(ctx);
        // The key joins the prefix with the NORMAL constant's string form.
        final int result = settings.getInteger("winn_at_level_"
                + SettingsManager.AILevel.NORMAL, 0);
        // Example: 20 wins leave 5; at 25 or more wins, 25 is shown again.
        int left = ACHIEVEMENT_PRO_WINS_THRESHOLD - result;
        if (left <= 0) {
            left = ACHIEVEMENT_PRO_WINS_THRESHOLD;
        }
        return String.format(description, left);
    }
    
}
