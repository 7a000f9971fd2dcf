/*
 * Checks which HUD drop targets accept a dragged item, given its dna's equip slot and whether the
 * player carries it. An equip slot accepts only an item whose dna names that slot. The backpack
 * takes a ground item; once the player carries the item, it refuses it unless the item is
 * equipped.
 */
package com.pridanix.client.game.hud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.PickState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import org.junit.Test;

public class DropTargetsTest {

	@Test
	public void draggedItemsGoOnlyWhereTheyFit() {
		// Buttons are tables, whose cell defaults need Gdx.files (no GL).
		if (Gdx.files == null) Gdx.files = new HeadlessFiles();
		// The parent id 1 set below then means the item is carried by this player.
		C.playerId = 1;
		Dna axe = new Dna();
		axe.equip = 16;
		Entity item = new Entity();
		item.dnaState = new DnaState();
		item.dnaState.dna = axe;
		item.pickState = new PickState();
		// A negative parent id puts the item on the ground, outside any container.
		item.pickState.parentId = -1;
		DraggingItem dragging = new DraggingItem();
		dragging.entity = item;

		// Only the slot matching axe.equip (16) should take the axe; slot 4 should refuse it.
		EquipSlotButton hand = new EquipSlotButton(16, new TextureRegion());
		EquipSlotButton other = new EquipSlotButton(4, new TextureRegion());
		BackPackButton backPack = new BackPackButton(new TextureRegion());

		assertTrue(hand.accept(dragging));
		assertFalse(other.accept(dragging));
		assertTrue(backPack.accept(dragging));

		// Carried by the player: the backpack refuses it unless it is equipped.
		item.pickState.parentId = 1;
		assertFalse(backPack.accept(dragging));
		// Marking the carried item as equipped in slot 16 is enough for the backpack to take it
		// again.
		item.pickState.equipped = 16;
		assertTrue(backPack.accept(dragging));
	}
}
