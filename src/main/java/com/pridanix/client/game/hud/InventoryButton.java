/*
 * Shows one inventory slot as a touchable HUD button with the first item's icon and a count, and
 * acts as both a drag source and a drop target. Pressing a filled slot starts a drag through the
 * hud, highlights this button in its window and records it as the hud's selected item. A release
 * inside the bounds fires the window's SpeedClick callback, which for stash slots needs a second
 * release within 450 ms. Drops from another inventory slot, an equipped item, a dragged world
 * entity or a craft button are accepted only into a stash-owning inventory for pickable items, and
 * turn into equip, transfer or craft actions.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.dna.Container;
import com.pridanix.api.inventory.InventorySlot;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.types.Action;
import com.pridanix.types.EquipSlot;

public class InventoryButton extends Button implements Draggable, Droppable {
    /**
     * First item of the current slot, cached by set; null while the slot is empty.
     */
    private Entity first;
    private boolean selected;
    private final InventoryWindow window;
    private final Hud hud;

    public InventorySlot<Entity> slot;
    /**
     * Seconds left before a disabled button becomes touchable again; act counts it down.
     */
    private float waiting;
    /**
     * Read from the focused container when the button is built, so it changes only when the window
     * builds new buttons.
     */
    private boolean isStash;
    /**
     * Time in milliseconds of the last in-bounds release. It starts at construction, so a first
     * stash release within 450 ms of creation also counts as a double click.
     */
    private long lastClicked;

    public Image icon;
    private Label amountLabel;

    public InventoryButton(InventoryWindow window, Hud hud) {
        super(new NinePatchDrawable(HudAssets.skinSmallButtonUp), new NinePatchDrawable(HudAssets.skinSmallButtonDown), new NinePatchDrawable(HudAssets.skinSmallButtonDown));
        this.window = window;
        this.hud = hud;
        this.isStash = window.focused.dna.container.stash;
        this.lastClicked = System.currentTimeMillis();
        Color c = window.getWindowColor();
        // Tints the button to 90% of the window colour at 40% alpha; set raises the alpha to 1 for
        // filled slots.
        getColor().set(c.r * 0.9f, c.g * 0.9f, c.b * 0.9f, 0.4f);

        icon = new Image() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        addActor(icon);

        amountLabel = new Label("", HudAssets.labelLightStyle);
        addActor(amountLabel);

        setTouchable(Touchable.enabled);

        // Forwards touches, in local coordinates, to this class's own touchDown and touchUp.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean handled = InventoryButton.this.touchDown(x, y, pointer);
                // The pane must not scroll while an item is dragged out of it.
                if (!window.canScroll) event.stop();
                return handled;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                InventoryButton.this.touchUp(x, y, pointer);
            }
        });
    }

    public boolean touchDown(float x, float y, int pointer) {
        boolean handled = false;
        // Scrolling is re-enabled on every press and turned off again only when a drag starts
        // below.
        window.canScroll = true;

        if (!slot.isEmpty()) {
            // Returns false, so a filled slot that is still disabled after a click or transfer
            // neither starts a drag nor claims the touch; an empty slot always claims it.
            if (!isTouchable()) return handled;
            window.canScroll = false;
            hud.drag(this);
            window.highlight(this);
            hud.selectedItem = this;
        }

        handled = true;
        return handled;
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(selected);
    }

    public void touchUp(float x, float y, int pointer) {
        // On release, a filled slot turns off the inventory tutorial hint for its first item.
        if (hud.helper != null && !slot.isEmpty()) {
            hud.helperOff(Helper.INVENTORY, getFirstEntity().dna);
        }

        // A release away from the slot ends a drag, not a click.
        if (window.speedClick != null && x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            long now = System.currentTimeMillis();

            // stash slots need a double click within 450 ms
            if (!isStash || (now - lastClicked < 450)) {
                // Disabled before the callback runs, so a repeated tap cannot fire it again for
                // 1.5 seconds.
                disable();
                window.speedClick.execute(this);
            }

            lastClicked = now;
        }

        // Restores the checked look that the Button click may have toggled.
        setChecked(selected);
    }

    public void position(float x, float y, float width, float height) {
        final float iconSize = 50;

        setWidth(width);
        setHeight(height);
        setX(x);
        setY(y);

        // Icons are at most 50 units wide; smaller slots use 90% of their width, e.g. a 40-wide
        // slot gets a 36-unit icon centred at x 2.
        icon.setWidth(width > iconSize ? iconSize : width * 0.9f);
        icon.setHeight(icon.getWidth());
        icon.setX((width - icon.getWidth()) / 2);
        icon.setY((height - icon.getHeight()) / 2);

        // The count sits 12 units right of and above the icon's lower-left corner.
        amountLabel.setX(icon.getX() + 12);
        amountLabel.setY(icon.getY() + 12);
    }

    public void set(InventorySlot<Entity> slot) {
        this.slot = slot;

        int amount = slot.items.size();

        if (amount == 0) {
            icon.setVisible(false);
            // Empty slots fall back to the dim 40% alpha set in the constructor.
            getColor().a = 0.4f;
            amountLabel.setVisible(false);
            first = null;
        } else {
            first = slot.items.get(0);
            icon.setDrawable(new TextureRegionDrawable(C.context.getEntityIcon(first)));
            icon.setVisible(true);
            getColor().a = 1f;
        }

        // A count is shown only for stacks of two or more.
        amountLabel.setVisible(amount > 1);
        if (amountLabel.isVisible()) {
            amountLabel.setText("" + amount);
        }


        // Re-enabling touch here cuts short any 1.5-second wait left over from disable.
        setTouchable(Touchable.enabled);

        if (hud.helper != null && amount > 0) {
            hud.helperOn(this, Helper.INVENTORY, getFirstEntity().dna);
        }
    }

    public boolean select(boolean value) {
        selected = value;
        setChecked(selected);
        return selected;
    }

    public Entity getFirstEntity() {
        return first;
    }

    @Override
    public TextureRegion dragIcon() {
        // Assumes the icon holds a TextureRegionDrawable, which set installs for filled slots;
        // only filled slots start a drag.
        return ((TextureRegionDrawable) icon.getDrawable()).getRegion();
    }

    public void disable() {
        // Touch is blocked for 1.5 seconds, matching the fade: 0.25 s down to 25% alpha, 1 s held,
        // then 0.25 s back to full.
        setTouchable(Touchable.disabled);
        waiting = 1.5f;
        addAction(Actions.sequence(Actions.alpha(0.25f, 0.25f), Actions.alpha(0.25f, 1f), Actions.alpha(1f, 0.25f)));
    }

    @Override
    public void act(float dt) {
        if (waiting > 0) {
            waiting -= dt;

            // Touch comes back on the frame where the countdown reaches zero or below.
            if (waiting <= 0) {
                setTouchable(Touchable.enabled);
            }
        }

        super.act(dt);
    }

    @Override
    public boolean accept(Draggable draggable) {
        boolean accepted = false;

        // A button dropped on itself is rejected.
        if (draggable == this) {
            return false;
        }

        Entity item = getDroppingEntity(draggable);

        if (item != null) {
            Container container = slot.inventory.owner.dna.container;
            // Accepts only when the target inventory's owner has a stash container and the item's
            // dna action flags include PICK.
            accepted = container != null && container.stash && (item.dnaState.dna.actions & Action.PICK) == Action.PICK;
        }

        return accepted;
    }

    @Override
    public void dropped(Draggable draggable) {
        // Each drop is checked again with accept before any action is built.
        if (accept(draggable)) {
            if (draggable instanceof EquippedItemButton) {
                EquippedItemButton equippedItemButton = (EquippedItemButton) draggable;
                // An equipped item is unequipped into this slot's index.
                EquipAction equipAction = new EquipAction(slot.slot, EquipSlot.None);
                equipAction.execute(equippedItemButton.item);
            } else if (draggable instanceof InventoryButton) {
                InventoryButton ib = (InventoryButton) draggable;
                // The source button is disabled while its transfer runs. A long press passes null
                // instead of the first entity.
                ib.disable();
                TransferAction stashAction = new TransferAction(ib.slot.inventory.owner, ib.slot.slot, slot.inventory.owner, slot.slot);
                stashAction.execute(hud.isLongPress() ? null : ib.getFirstEntity());
            } else if (draggable instanceof DraggingItem) {
                DraggingItem di = (DraggingItem) draggable;
                // A dragged world entity is transferred into this slot of this inventory's owner.
                TransferAction stashAction = new TransferAction(slot.inventory.owner, slot.slot);
                stashAction.execute(di.entity);
            } else if (draggable instanceof CraftButton) {
                CraftButton craft = (CraftButton) draggable;
                // A craft button is crafted at the player's position rather than moved.
                craft.craft(C.player.pos.x, C.player.pos.y, true);
            }
        }
    }

    /**
     * Picks the entity each kind of drag source carries. An unknown draggable yields null, and
     * accept then rejects it.
     */
    private Entity getDroppingEntity(Draggable draggable) {
        Entity droppingEntity = null;

        if (draggable instanceof InventoryButton) {
            InventoryButton ib = (InventoryButton) draggable;
            droppingEntity = ib.getFirstEntity();
        } else if (draggable instanceof EquippedItemButton) {
            EquippedItemButton eb = (EquippedItemButton) draggable;
            droppingEntity = eb.item;
        } else if (draggable instanceof DraggingItem) {
            droppingEntity = ((DraggingItem) draggable).entity;
        } else if (draggable instanceof CraftButton) {
            droppingEntity = ((CraftButton) draggable).getCrafting();
        }

        return droppingEntity;
    }
}
