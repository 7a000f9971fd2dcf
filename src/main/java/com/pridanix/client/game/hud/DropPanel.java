/*
 * Acts as the world drop target for dragged HUD items: inventory buttons, equipped items, loose
 * dragged items and craft rows. While a drag hovers, accept resolves the dragged entity, flags it
 * as dropping and moves it under the pointer to preview where it will land; afterDrop clears that
 * flag. On release, dropped does one of four things: crafts at the point, stashes into a stash
 * container, opens recipes on a craftable target, or drops the item on the ground. For craft rows,
 * the resolved entity is also stored globally as C.crafting, which is how dropped tells a craft
 * apart from other drops.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Picker;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.types.Action;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DropPanel extends Group implements Droppable {
    /**
     * Screen-pixel offset subtracted from the pointer's y before conversion; input y grows
     * downward, so the item sits slightly above the finger.
     */
    private static final int OFFSET_Y = 10;
    /**
     * Scratch vector shared by all instances, so no vector is allocated per call.
     */
    static Vector2 tempV = new Vector2();
    public com.pridanix.client.entity.Entity lastEntity;
    private final Picker picker = new Picker();
    private final Hud hud;

    public DropPanel(Hud hud) {
        this.hud = hud;
    }

    @Override
    public boolean accept(Draggable draggable) {
        boolean ret = true;
        com.pridanix.client.entity.Entity droppingEntity = getDroppingEntity(draggable);

        if (droppingEntity != null) {
            lastEntity = droppingEntity;
            droppingEntity.dropping = true;

            if (draggable instanceof CraftButton) {
                CraftButton craftButton = (CraftButton) draggable;

                // A row that consumes the crafter shows its preview on the crafter's position;
                // other rows follow the pointer, snapped by the entity's controller.
                if (craftButton.consumeCrafter) {
                    droppingEntity.pos.set(craftButton.crafter.pos);
                } else {
                    hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, droppingEntity.controller.snap(), tempV);
                    droppingEntity.updatePosition(tempV.x, tempV.y);
                }
            } else {
                // Other draggables have the converted point written straight into pos rather than
                // passed through updatePosition.
                hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, droppingEntity.controller.snap(), droppingEntity.pos);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void dropped(Draggable draggable) {
        int noSlot = -1;
        com.pridanix.client.entity.Entity droppingEntity = getDroppingEntity(draggable);

        if (droppingEntity != null) {
            droppingEntity.dropping = false;
            hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, droppingEntity.controller.snap(), tempV);

            // getDroppingEntity sets C.crafting only for craft rows, so this branch handles a
            // dropped craft row, crafting at the snapped point without picking.
            if (droppingEntity == C.crafting) {
                CraftButton b = (CraftButton) draggable;
                b.craft(tempV.x, tempV.y, false);
            } else {
                final com.pridanix.client.entity.Entity itemAt = getItemAt(tempV.x, tempV.y, droppingEntity);

                if (itemAt != null) {
                    // Dropping onto a stash selects it, opens its action menu and sends a transfer
                    // of the dragged entity into it, with -1 as the slot.
                    if (itemAt.dnaState.dna.container != null && itemAt.dnaState.dna.container.stash) {
                        C.selected = itemAt;
                        Map<com.pridanix.client.entity.Entity, List<PlayerAction>> selection = new LinkedHashMap<>();
                        selection.put(itemAt, PlayerAction.listActions(itemAt));
                        C.hud.showActions(selection, true);
                        TransferAction stashAction = new TransferAction(itemAt, -1);
                        stashAction.execute(droppingEntity);
                    } else {
                        // On a craft target, an item already inside a container opens that
                        // target's recipes at once; otherwise the item is picked first, and the
                        // recipes open from the player's after-picking callback.
                        if (droppingEntity.pickState.isInsideContainer()) {
                            C.selected = itemAt;
                            C.crafterSelected = itemAt;
                            Hud.RECIPES.execute(itemAt);
                        } else {
                            Hud.PICK.execute(droppingEntity);

                            C.player.executeAfterPicking = new Runnable() {
                                @Override
                                public void run() {
                                    C.selected = itemAt;
                                    C.crafterSelected = itemAt;
                                    Hud.RECIPES.execute(itemAt);
                                }
                            };
                        }
                    }
                } else {
                    if (draggable instanceof InventoryButton) {
                        InventoryButton ib = (InventoryButton) draggable;
                        // On empty ground, a long press on an inventory button drops with that
                        // button's slot; every other drop uses -1.
                        droppingEntity.drop(tempV.x, tempV.y, hud.isLongPress() ? ib.slot.slot : noSlot);
                    } else {
                        droppingEntity.drop(tempV.x, tempV.y, noSlot);
                    }
                }
            }
        }
    }

    private com.pridanix.client.entity.Entity getDroppingEntity(Draggable draggable) {
        com.pridanix.client.entity.Entity droppingEntity = null;

        if (draggable instanceof InventoryButton) {
            InventoryButton ib = (InventoryButton) draggable;
            droppingEntity = ib.getFirstEntity();
        } else if (draggable instanceof EquippedItemButton) {
            EquippedItemButton eb = (EquippedItemButton) draggable;
            droppingEntity = eb.item;
        } else if (draggable instanceof DraggingItem) {
            droppingEntity = ((DraggingItem) draggable).entity;
        } else if (draggable instanceof CraftButton) {
            // Also records the craft preview as C.crafting, which dropped checks; accept and
            // dropped both call this method, so the global follows the latest craft drag.
            droppingEntity = ((CraftButton) draggable).getCrafting();
            C.crafting = droppingEntity;
        }

        return droppingEntity;
    }

    public void afterDrop() {
        if (lastEntity != null) {
            lastEntity.dropping = false;
            lastEntity = null;
        }
    }

    /**
     * Returns the first entity, in the set's order, that has the CRAFT action or is a stash container,
     * or null if none.
     */
    private com.pridanix.client.entity.Entity getItemAt(float x, float y, com.pridanix.client.entity.Entity ignore) {
        picker.clear();

        TreeSet<Picker.Pickable> set = picker.pick(x, y, C.vision);

        for (Picker.Pickable pickable : set) {
            if (pickable.entity == ignore) {
                continue;
            }

            Dna dna = pickable.entity.dnaState.dna;

            if (Action.match(dna.actions, Action.CRAFT)) {
                return pickable.entity;
            }

            if (dna.container != null && dna.container.stash) {
                return pickable.entity;
            }
        }

        return null;
    }
}
