/*
 * Sends TRANSFER to move the prepared target item between containers and slots. The constructors
 * fill the from and to ids and slots, with -1 marking an endpoint that is not given. The item id
 * comes from the target at execute time, and the icon is always the pick icon.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.player.Transfer;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

public class TransferAction extends PlayerAction {

	Transfer transfer = new Transfer();

	public TransferAction() {
		transfer.fromId = -1;
		transfer.fromSlot = -1;
		transfer.toId = -1;
		transfer.toSlot = -1;
	}

	public TransferAction(Entity to, int toSlot) {
		transfer.fromId = -1;
		transfer.fromSlot = -1;
		transfer.toId = to.id;
		transfer.toSlot = toSlot;
	}

	public TransferAction(Entity from, int fromSlot, Entity to, int toSlot) {
		transfer.fromId = from.id;
		transfer.fromSlot = fromSlot;
		transfer.toId = to.id;
		transfer.toSlot = toSlot;
	}

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconPickAction;
	}

	@Override
	public void execute() {
		transfer.id = C.playerId;
		// The target is null when execute() runs without a prepare, and then -1 is sent as the
		// item id.
		transfer.itemId = target == null ? -1 : target.id;

		C.messenger.send(M.TRANSFER, transfer);
	}
}
