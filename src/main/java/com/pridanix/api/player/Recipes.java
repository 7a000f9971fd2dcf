/*
 * Message payload listing DNA ids for a crafter; RecipesDispatcher opens the craft window for
 * crafterId when one arrives.
 */
package com.pridanix.api.player;

public class Recipes {
	public int id;
	public int crafterId;
	public short[] dnas;
}
