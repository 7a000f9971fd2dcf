/*
 * Backpack button that accepts dragged items and shows a fill bar. canPick turns each kind of
 * draggable into the entity it refers to. It rejects items the player already carries unequipped.
 * accept only tests that result. dropped sends equipped items to STRIP, the item being crafted to
 * the craft button's craft, and anything else to PICK. update scales the bar by the backpack's
 * containerAmount.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.types.Action;

public class BackPackButton extends Button implements Droppable {

	private Image bar;

	public BackPackButton(TextureRegion image) {
		super(new TextureRegionDrawable(image));

		this.bar = new Image(HudAssets.white);
		this.bar.setX(6);
		this.bar.setY(10);
		this.bar.setHeight(10);
		this.bar.setWidth(0);
		this.bar.getColor().a = 0.75f;
		addActor(bar);
	}

	public void update(Entity backPack) {
		// The bar width is 60 px times containerAmount; an amount of 0.5 gives 30 px.
		bar.setWidth(60 * backPack.containerAmount);
		bar.layout();
	}

	@Override
	public void dropped(Draggable draggable) {
		
		Entity item = canPick(draggable);
		
		if (item != null) {
			
			if(draggable instanceof EquippedItemButton) {
			
				EquippedItemButton equippedItemButton = (EquippedItemButton) draggable;
				Hud.STRIP.execute(equippedItemButton.item);
			}
			else {
				// canPick returns C.crafting for a CraftButton. The craft is placed at the crafted
				// entity's own position.
				if(C.crafting==item) {
					CraftButton craftButton = (CraftButton) draggable;
					craftButton.craft(item.pos.x, item.pos.y, true);
				}
				else {
					// dragged from the inventory or the world
					Hud.PICK.execute(item);
				}
			}
		}
	}

	@Override
	public boolean accept(Draggable draggable) {
		return canPick(draggable) != null;
	}

	/**
	 * @param draggable
	 * @return the entity to add to the backpack, or null if the draggable can't be picked
	 */
	public Entity canPick(Draggable draggable) {

		Entity item = null;

		if (draggable instanceof InventoryButton) {
			InventoryButton inventoryButton = (InventoryButton) draggable;
			item = inventoryButton.getFirstEntity();
		} else if (draggable instanceof DraggingItem) {
			DraggingItem draggingItem = (DraggingItem) draggable;
			item = draggingItem.entity;
		} else if (draggable instanceof EquippedItemButton) {
			EquippedItemButton equippedButton = (EquippedItemButton) draggable;
			item = equippedButton.item;
		}
		else if (draggable instanceof CraftButton) {
			
			if(C.crafting!=null) {
				// A CraftButton is accepted only when the crafted entity's DNA has the PICK action
				// bit. This branch returns at once and skips the carried check below.
				if((C.crafting.dnaState.dna.actions & Action.PICK)==Action.PICK){
					return C.crafting;
				}
			}
		}

		// if not already carried unequipped by the player
		if (item != null) {
			// Accepts items not owned by the player, or owned but equipped. An item already in the
			// player's pack and not equipped is rejected.
			if (item.pickState.parentId != C.playerId || item.pickState.equipped != 0) {
				return item;
			}
		}

		return null;
	}
}
