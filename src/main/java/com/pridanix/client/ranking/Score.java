/*
 * One leaderboard row.
 */
package com.pridanix.client.ranking;

public class Score {
	public int position;
	public boolean resquestor;
	public String name;
	public float score;

	public Score(int position, String name, float score, boolean resquestor) {
		this.position = position;
		this.resquestor = resquestor;

		// Longer names are cut to 10 characters plus "...", so a 12-character name becomes 13; a
		// null name throws.
		if (name.length() > 10)
			this.name = name.substring(0, 10) + "...";
		else
			this.name = name;

		this.score = score;
	}
}
