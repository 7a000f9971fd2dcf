/*
 * Base for HUD actions: prepare stores the target, execute(Entity) runs prepare then execute, and
 * send builds and sends an ACT message. listActions builds at most four actions for a target, with
 * fixed HUD actions taken from the target dna's action bits first and ModifyAction suggestions
 * built from the player's inventory after them. Suggestions are collected in a static
 * LinkedHashMap keyed by Dna, so each dna gets one suggestion and insertion order sets display
 * order; the map is shared and cleared at the start of every call.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Act;
import com.pridanix.client.C;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.types.Action;
import com.pridanix.types.Group;
import com.pridanix.api.M;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PlayerAction {

	/**
	 * Putting an existing dna again replaces its action but keeps its original position.
	 */
	private static Map<Dna, PlayerAction> suggestedActions = new LinkedHashMap<Dna, PlayerAction>();

	protected Entity target;
	public boolean isItem;

	/**
	 * One Act instance is reused and overwritten on every send.
	 */
	protected Act act = new Act();
	protected void send(int action, int targetId) {
		act.id = C.playerId;
		act.action = (byte) action;
		act.targetId = targetId;
		C.messenger.send(M.ACT, act);
	}

	public abstract void execute();

	public abstract TextureRegion getIcon();

	public void prepare(Entity target) {
		this.target = target;
	}

	/**
	 * final so that subclasses always get prepare before execute.
	 */
	public final void execute(Entity target) {
		prepare(target);
		execute();
	}

	public static List<PlayerAction> listActions(Entity target) {

		ArrayList<PlayerAction> tempActions = new ArrayList<PlayerAction>();

		int actions = target.dnaState.dna.actions;

		suggestedActions.clear();

		Entity suggestedModifier = null;
		Entity suggestedThrowModifier = null;
		Entity suggestedCastModifier = null;
		Entity suggestedEquippedModifier = null;

		ArrayList<Entity> container = C.player.getContainer();
		// Items are only suggested when the target is not the player and the target's actions do
		// not include CONSUME.
		if (container != null && target.id != C.playerId && (!Action.match(target.dnaState.dna.actions, Action.CONSUME))) {
			// Only items whose modify groups match the target's group and that have a nonzero
			// equip are considered. Harmful items are sorted into throw, cast and plain
			// candidates, keeping the most harmful of each, while healing items are suggested at
			// once when the target is below max health. The last equipped match is remembered.
			int size = container.size();
			for (int i = 0; i < size; i++) {
				Entity item = container.get(i);

				Dna dna = item.dnaState.dna;

				if (!Group.match(dna.modify, target.dnaState.dna.group) || dna.equip == 0) {
					continue;
				}

				if (item.pickState.isEquipped()) {
					suggestedEquippedModifier = item;
				}

				if (dna.modifyHealth < 0) {
					if (dna.cast != null) {
						// An item is a throw candidate when the first dna it casts is its own id.
						if (dna.cast.dnas[0] == dna.id) {
							// Lower modifyHealth is more harmful; for example -5 replaces a
							// current -3.
							if (suggestedThrowModifier == null || suggestedThrowModifier.dnaState.dna.modifyHealth > dna.modifyHealth) {
								suggestedThrowModifier = item;
							}
						}
						else if (suggestedCastModifier == null || suggestedCastModifier.dnaState.dna.modifyHealth > dna.modifyHealth) {
							// Ammo is only checked once the item would beat the current cast
							// candidate.
							if (hasItemToCast(C.player, item)) {
								suggestedCastModifier = item;
							}
						}
					}
					else if (suggestedModifier == null || suggestedModifier.dnaState.dna.modifyHealth > dna.modifyHealth) {
						suggestedModifier = item;
					}
				}
				else if (dna.modifyHealth > 0) {
					if (target.lifeState.health < target.dnaState.dna.maxHealth) {
						suggestedActions.put(dna, new ModifyAction(item));
					}
				}
			}
		}

		if ((actions & Action.PICK) == Action.PICK) {
			tempActions.add(Hud.PICK);
		}
		if ((actions & Action.VIEW) == Action.VIEW) {
			tempActions.add(Hud.VIEW);
		}
		if ((actions & Action.CRAFT) == Action.CRAFT && !(target.controller instanceof PlayerEntityController)) {
			tempActions.add(Hud.RECIPES);
		}
		if (target.dnaState.dna.equip > 0) {
			tempActions.add(Hud.EQUIP_RIGHT_HAND);
		}
		if ((actions & Action.SWITCH) == Action.SWITCH) {
			tempActions.add(Hud.SWITCH);
		}
		if ((actions & Action.ROTATE) == Action.ROTATE) {
			tempActions.add(Hud.ROTATE);
		}
		if ((actions & Action.LABEL) == Action.LABEL) {
			tempActions.add(Hud.LABEL);
		}
		if (suggestedModifier != null) {
			// When the best plain item cannot reach the target, cast and throw candidates are put
			// ahead of it and nulled so they are not added again below. Resulting order: healing,
			// cast, throw, plain, equipped.
			if (!C.player.inActionRange(target.posX, target.posY, suggestedModifier.dna.actionRange)) {

				if (suggestedCastModifier != null) {
					PlayerAction action = suggestedActions.get(suggestedCastModifier.dnaState.dna);
					if (action == null) {
						suggestedActions.put(suggestedCastModifier.dnaState.dna, new ModifyAction(suggestedCastModifier));
						suggestedCastModifier = null;
					}
				}

				if (suggestedThrowModifier != null) {
					PlayerAction action = suggestedActions.get(suggestedThrowModifier.dnaState.dna);
					if (action == null) {
						suggestedActions.put(suggestedThrowModifier.dnaState.dna, new ModifyAction(suggestedThrowModifier));
						suggestedThrowModifier = null;
					}
				}

			}

			PlayerAction action = suggestedActions.get(suggestedModifier.dnaState.dna);
			if (action == null) {
				suggestedActions.put(suggestedModifier.dnaState.dna, new ModifyAction(suggestedModifier));
			}
		}
		if (suggestedCastModifier != null) {
			PlayerAction action = suggestedActions.get(suggestedCastModifier.dnaState.dna);
			if (action == null) {
				suggestedActions.put(suggestedCastModifier.dnaState.dna, new ModifyAction(suggestedCastModifier));
			}
		}
		if (suggestedThrowModifier != null) {
			PlayerAction action = suggestedActions.get(suggestedThrowModifier.dnaState.dna);
			if (action == null) {
				suggestedActions.put(suggestedThrowModifier.dnaState.dna, new ModifyAction(suggestedThrowModifier));
			}
		}
		if (suggestedEquippedModifier != null) {
			PlayerAction action = suggestedActions.get(suggestedEquippedModifier.dnaState.dna);
			if (action == null) {
				suggestedActions.put(suggestedEquippedModifier.dnaState.dna, new ModifyAction(suggestedEquippedModifier));
			}
		}

		if (Group.match(C.player.dnaState.dna.modify, target.dnaState.dna.group) && target.id != C.playerId) {
			// Self
			suggestedActions.put(C.player.dna, new ModifyAction(C.player));
		}

		tempActions.addAll(suggestedActions.values());

		// Trimming drops from the end, so fixed actions win over suggestions when more than four
		// exist.
		while (tempActions.size() > 4) {
			tempActions.remove(tempActions.size() - 1);
		}

		return tempActions;
	}

	/**
	 * True when the cast spawns its own dna, the modifier holds a container amount, or the entity
	 * carries any item whose dna id appears in the cast list.
	 */
	private static boolean hasItemToCast(Entity entity, Entity modifier) {

		if (modifier.dna.cast.spawn || modifier.containerAmount > 0) {
			return true;
		}

		ArrayList<Entity> items = entity.getContainer();
		if (items != null) {
			short[] dnasToCast = modifier.dna.cast.dnas;

			int size = items.size();
			for (int i = 0; i < size; i++) {
				Entity item = items.get(i);

				for (int j = 0; j < dnasToCast.length; j++) {
					if (item.dnaState.dna.id == dnasToCast[j]) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
