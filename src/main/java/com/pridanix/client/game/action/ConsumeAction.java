/*
 * Consumes an inventory item by sending MODIFY with the player as both id and modifier and the
 * item as target, then closing the action HUD. The icon is looked up in prepare, so getIcon
 * returns null until prepare or execute(Entity) has run.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.player.Modify;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.api.M;

public class ConsumeAction extends PlayerAction {

	private final Modify modify = new Modify();

	private final Entity item;

	private TextureRegion icon;

	public ConsumeAction(Entity item) {
		this.item = item;
		isItem = true;
	}

	@Override
	public void execute() {
		// Inventories are only hidden when the action's target is the entity currently being
		// viewed.
		if (C.viewing == target) {
			C.hud.hideInventories();
		}

		C.selected = null;

		modify.id = C.playerId;
		modify.modifierId = C.playerId;
		modify.targetId = item.id;

		C.messenger.send(M.MODIFY, modify);

		C.hud.hideActions();
	}

	@Override
	public void prepare(Entity target) {
		icon = C.context.getEntityIcon(item);
		super.prepare(target);
	}

	@Override
	public TextureRegion getIcon() {
		return icon;
	}
}
