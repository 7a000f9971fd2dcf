package com.pridanix.client.ranking;

/**
 * Posted by Renrevex.call as fields id and amount.
 */
public class HighScoresCall {
	public final long id;
	public final int amount;
	
	public HighScoresCall(long id, int amount) {
		this.id = id;
		this.amount = amount;
	}
}
