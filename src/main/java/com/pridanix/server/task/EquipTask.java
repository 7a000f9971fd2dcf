/*
 * Server task that checks an equip or strip request in init and picks what to walk to: the item's
 * owner when it is held, otherwise the item itself. execute waits until the actor is in range of
 * that container, then equips or strips and reacts with EQUIP, STRIP or DENIED, returning true
 * when finished.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Equip;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

/**
 * Walks to the item (or the container holding it), then equips it in equipSlot, or strips it to
 * toSlot when equipSlot is 0.
 */
public class EquipTask implements Task<Equip> {

	private Entity item;
	private Entity container;
	private byte equipSlot;
	private byte toSlot;

	@Override
	public boolean init(Entity actor, Equip request) {
		boolean result = false;
		item = S.entity(request.itemId);

		if (item == null) {
			Log.notFound(getClass(), actor, request.itemId);
		} else if (request.equipSlot != 0 && !actor.canEquip(item, request.equipSlot)) {
			Log.e(getClass(), actor, "cannot equip", item);
		} else if (request.equipSlot == 0 && !actor.canStrip(item)) {
			Log.e(getClass(), actor, "cannot strip", item);
		} else {
			equipSlot = request.equipSlot;
			toSlot = request.toSlot;
			// An item held by someone is reached by standing near its holder, not near the item's
			// own position.
			container = item.owner != null ? item.owner : item;

			if (!actor.inActionRange(container)) {
				actor.move(container.posX, container.posY, true);
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		if (!item.active) {
			result = true;
		} else if (actor.inActionRange(container)) {
			if (equipSlot != 0 ? actor.equip(item, equipSlot) : actor.strip(item, toSlot)) {
				actor.react(equipSlot != 0 ? Reaction.EQUIP : Reaction.STRIP, item.id);
			} else {
				actor.react(Reaction.DENIED, item.id);
			}
			result = true;
		} else if (container.dna.speed > 0) {
			actor.move(container.posX, container.posY, true);
		}
		return result;
	}

	@Override
	public void stop(Entity actor) {

	}
}
