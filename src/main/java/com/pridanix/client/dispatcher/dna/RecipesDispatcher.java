/*
 * Handles a recipes reply by making the named crafter the selected one and opening its recipe list
 * in the HUD.
 */
package com.pridanix.client.dispatcher.dna;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Recipes;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class RecipesDispatcher implements Dispatcher<Recipes> {
	@Override
	public void dispatch(Messenger messenger, int type, Recipes data) {
		// The reply names the crafter whose recipes the craft window shows.
		if (C.hud != null) {
			// getOrCreate means the crafter does not need to be known yet. Without a HUD, nothing
			// changes, not even crafterSelected.
			Entity crafter = C.entities.getOrCreate(data.crafterId);
			C.crafterSelected = crafter;
			C.hud.showRecipes(crafter);
		}
	}
}
