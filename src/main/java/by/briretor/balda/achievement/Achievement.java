/*
 * Holds one achievement's icon, name, description, type and unlocked flag. The static factory
 * builds a context-aware subclass for PROFESSIONAL, EXPERT and PATIENT, and a plain instance for
 * every other type.
 */
package by.briretor.balda.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Achievement {
	private final Drawable icon;
	private final String name;
	/**
	 * Protected so that subclasses can format it in their own getDescription.
	 */
	protected final String description;	
	private final AchieveType type;
	/**
	 * Starts false; only setUnlocked changes it.
	 */
	private boolean unlocked;	
	
	public static Achievement newAchievement(Context ctx, Drawable icon, String name, String description, 
			AchieveType type) {
		Achievement achieve;
		switch (type) {
		case PROFESSIONAL:
			achieve = new ProAchievement(ctx, icon, name, description, type);
			break;
		case EXPERT:
			achieve = new ExpertAchievement(ctx, icon, name, description, type);
			break;
		case PATIENT:
			achieve = new PatientAchievement(ctx, icon, name, description, type);
			break;			
		default:
			// For the other types the passed context is not used.
			achieve = new Achievement(icon, name, description, type);
			break;
		}
		return achieve;
	}	
	
	protected Achievement(Drawable icon, String name, String description, AchieveType type) {
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.type = type;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	public AchieveType getType() {
		return type;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
}
