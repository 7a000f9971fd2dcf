/*
 * Equipment slot that accepts drops of inventory buttons or dragged items whose equip mask covers
 * this slot, then sends an equip action for that slot; an inventory button is disabled before the
 * action is sent.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.EquipAction;

public class EquipSlotButton extends Button implements Droppable {
    /**
     * Bit mask for this slot, sent to EquipAction as a byte.
     */
    private final int slot;

    public EquipSlotButton(int slot, TextureRegion region) {
        super(new TextureRegionDrawable(region));
        this.slot = slot;
    }

    @Override
    public void dropped(Draggable draggable) {
        com.pridanix.client.entity.Entity item = canEquip(draggable);

        if (item != null) {
            if (draggable instanceof InventoryButton) {
                InventoryButton ib = (InventoryButton) draggable;
                ib.disable();
            }

            new EquipAction((byte) slot).execute(item);
        }
    }

    @Override
    public boolean accept(Draggable draggable) {
        return canEquip(draggable) != null;
    }

    public com.pridanix.client.entity.Entity canEquip(Draggable draggable) {
        com.pridanix.client.entity.Entity item = null;

        if (draggable instanceof InventoryButton) {
            InventoryButton ib = (InventoryButton) draggable;
            item = ib.getFirstEntity();
        } else if (draggable instanceof DraggingItem) {
            DraggingItem di = (DraggingItem) draggable;
            item = di.entity;
        }

        if (item == null) {
            item = null;
        } else if ((item.dnaState.dna.equip & slot) != slot) {
            item = null;
        }

        return item;
    }
}
