/*
 * Builds one Equip request in the constructor; each execute stamps it with the player's id and the
 * prepared target's id and sends it as M.EQUIP, reusing the same object.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.player.Equip;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

/**
 * Equips the target in equipSlot, or strips it into toSlot when equipSlot is 0 (-1 = any slot).
 */
public class EquipAction extends PlayerAction {

	private final Equip equip = new Equip();

	public EquipAction(byte equipSlot) {
		this(-1, equipSlot);
	}

	public EquipAction(int toSlot, byte equipSlot) {
		// The int is narrowed to a byte, so -1 stays -1 and values above 127 wrap.
		equip.toSlot = (byte) toSlot;
		equip.equipSlot = equipSlot;
	}

	@Override
	public TextureRegion getIcon() {
		return HudAssets.iconEquipAction;
	}

	@Override
	public void execute() {
		equip.id = C.playerId;
		equip.itemId = target.id;

		C.messenger.send(M.EQUIP, equip);
	}
}
