package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Craft;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

/**
 * Crafts amount of dna with the target as crafter, picking the result or dropping it at x, y.
 */
public class CraftAction extends PlayerAction {

	private final Craft craft = new Craft();

	public CraftAction(Dna dna, int recipe, float x, float y, boolean pick, int amount) {
		craft.dnaToCraftId = (short) dna.id;
		craft.recipe = recipe;
		craft.x = MathUtils.round(x);
		craft.y = MathUtils.round(y);
		craft.pick = pick;
		craft.amount = (short) amount;
	}

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconCraftAction;
	}

	@Override
	public void execute() {
		craft.id = C.playerId;
		craft.crafterId = target.id;

		C.messenger.send(M.CRAFT, craft);
	}
}
