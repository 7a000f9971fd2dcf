/*
 * Opens the rename dialog for the target entity; nothing is sent from here.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

public class LabelAction extends PlayerAction {

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconRenameAction;
	}

	@Override
	public void execute() {
		C.hud.showRenameDialog(target);
	}
}
