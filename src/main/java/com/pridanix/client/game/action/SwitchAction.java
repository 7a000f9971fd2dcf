package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.types.Action;

/**
 * Switches the target to its dna's switchTo; the icon shows what it switches to.
 */
public class SwitchAction extends PlayerAction {

	private TextureRegion icon;

	@Override
	public void prepare(Entity target) {
		icon = C.context.entitiyControllers[target.dnaState.dna.switchTo].icon(null);
		super.prepare(target);
	}

	@Override
	public TextureRegion getIcon() {
		return icon;
	}

	@Override
	public void execute() {
		send(Action.SWITCH, target.id);
	}
}
