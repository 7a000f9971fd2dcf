/*
 * Asks for the target to be rotated by sending Action.ROTATE with its id, shown with the rotate
 * icon.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.types.Action;

public class RotateAction extends PlayerAction {

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconRotateAction;
	}

	@Override
	public void execute() {
		send(Action.ROTATE, target.id);
	}
}
