package com.google.android.gms.games;

import java.util.Map;

/** Test access to the leaderboard scores the games stand-in keeps */
public class GamesStore {

	public static Map<String, Long> scores() {
		return Games.Leaderboards.scores;
	}
}
