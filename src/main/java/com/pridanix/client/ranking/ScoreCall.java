package com.pridanix.client.ranking;

/**
 * Posted by Renrevex.call as fields id, name and points.
 */
public class ScoreCall {
	public final long id;
	public final String name;
	public final float points;
	
	public ScoreCall(long id, String name, float points) {
		this.id = id;
		this.name = name;
		this.points = points;
	}
}
