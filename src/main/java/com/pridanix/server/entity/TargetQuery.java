package com.pridanix.server.entity;

/**
 * Filter for Entities.queryTarget. resultType: 0 closest, 1 first found, 2 random closer match.
 */
public class TargetQuery {
	public int groups;
	public int excludeGroups;
	public boolean useRange;
	public boolean useGreaterRange;
	public boolean useTerrain;
	public byte resultType;
}
