/*
 * Fills the patient achievement's description template with the losses still needed, reading the
 * stored loss counter on every call.
 */
package by.briretor.balda.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;

import by.briretor.balda.settings.SettingsManager;

public class PatientAchievement extends Achievement {
    public static final int ACHIEVEMENT_PATIENT_LOSSES_THRESHOLD = 25;
    
    private final Context ctx;
    
    protected PatientAchievement(final Context ctx, final Drawable icon, final String name,
            final String description, final AchieveType type) {
        super(icon, name, description, type);
        // The application context outlives activities, so holding it keeps no activity alive.
        this.ctx = ctx.getApplicationContext();
    }
    
    @Override
    public String getDescription() {
        final int losses = SettingsManager.getInstance(ctx).getInteger(
                "loss_counter_key", 0);
        // Example: 10 losses leave 15; at 25 or more losses the count is reset to the full 25.
        int left = ACHIEVEMENT_PATIENT_LOSSES_THRESHOLD - losses;
        if (left <= 0) {
            left = ACHIEVEMENT_PATIENT_LOSSES_THRESHOLD;
        }
        return String.format(description, left);
    }
    
}
