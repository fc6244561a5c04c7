/*
 * Lists the achievement kinds; their declaration order must match the resource arrays that
 * initAchievs indexes by position.
 */
package by.briretor.balda.achievement;

public enum AchieveType {
	WINNER,
	MINIMALIST,
	EDITOR,
	STEADY,
	QUICK,
	PATIENT,
	PROFESSIONAL,
	EXPERT
}
