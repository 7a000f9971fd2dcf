package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.types.Action;

/**
 * Asks the server to open the target's container; reaction 3 then shows it.
 */
public class ViewAction extends PlayerAction {

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconViewAction;
	}

	@Override
	public void execute() {
		send(Action.VIEW, target.id);
	}
}
