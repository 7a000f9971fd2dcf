package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.player.Recipes;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

/**
 * Asks for the recipes the target can craft; the reply (22) opens the craft window.
 */
public class RecipesAction extends PlayerAction {

	private final Recipes recipes = new Recipes();

	public RecipesAction() {
		// The request carries no dnas; the serializer still writes the count.
		recipes.dnas = new short[0];
	}

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconCraftAction;
	}

	@Override
	public void execute() {
		recipes.id = C.playerId;
		recipes.crafterId = target.id;

		C.messenger.send(M.RECIPES, recipes);
	}
}
