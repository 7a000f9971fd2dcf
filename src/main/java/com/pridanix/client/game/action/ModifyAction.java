package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.player.Modify;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

/**
 * Uses modifier (a carried item, or the player itself) on the target.
 */
public class ModifyAction extends PlayerAction {

	private final Modify modify = new Modify();

	private final Entity modifier;

	private TextureRegion icon;

	public ModifyAction(Entity modifier) {
		this.modifier = modifier;
	}

	@Override
	public void execute() {
		modify.id = C.playerId;
		modify.modifierId = modifier.id;
		modify.targetId = target.id;

		C.messenger.send(M.MODIFY, modify);
	}

	@Override
	public void prepare(Entity target) {
		// Bare hands show the modify icon, an item shows its own.
		icon = modifier == C.player ? HudAssets.iconModifyAction : C.context.getEntityIcon(modifier);
		super.prepare(target);
	}

	@Override
	public TextureRegion getIcon() {
		return icon;
	}
}
