/*
 * Keeps the player stats button current and makes it a drop target. update sets the icon and
 * scales the two bars from the entity's life state. accept and dropped handle dragged inventory
 * items through the Droppable contract. The bars and icon are children whose hit returns null, so
 * every touch lands on the button itself.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.types.Action;

/**
 * Shows the player's icon plus life and stamina bars. Accepts inventory items carrying the
 * CONSUME action.
 */
public class PlayerStatsButton extends Button implements Droppable {
    /**
     * Full bar width in pixels, reached at maximum health or stamina.
     */
    private int barWidth = 40;
    private Image icon;
    private Image lifeBar;
    private Image staminaBar;

    public PlayerStatsButton() {
        super(new TextureRegionDrawable(HudAssets.buttonPlayerStats));

        // hit returns null so the image never takes touches.
        icon = new Image() {
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        icon.setX(15f);
        icon.setY(43f);
        icon.setWidth(36f);
        icon.setHeight(36f);
        addActor(icon);

        lifeBar = new Image(HudAssets.white) {
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        lifeBar.setX(23f);
        lifeBar.setY(28f);
        lifeBar.setHeight(14f);
        // Zero width until the first update call.
        lifeBar.setWidth(0f);
        lifeBar.getColor().set(0.8f, 0.2f, 0.2f, 0.9f);
        addActor(lifeBar);

        staminaBar = new Image(HudAssets.white) {
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        staminaBar.setX(23f);
        staminaBar.setY(10f);
        staminaBar.setHeight(14f);
        staminaBar.setWidth(0f);
        staminaBar.getColor().set(0.3f, 0.5f, 0.9f, 0.9f);
        addActor(staminaBar);
    }

    /**
     * Expects an entity with a dnaState; a new icon drawable is made on every call.
     */
    public void update(Entity player) {
        icon.setDrawable(new TextureRegionDrawable(C.context.getEntityIcon(player)));

        Dna dna = player.dnaState.dna;

        if (player.lifeState != null) {
            // Float ratio of current to maximum. Example: health 30 with maxHealth 60 gives 0.5, a
            // 20px bar.
            float life = (float) player.lifeState.health / dna.maxHealth;
            lifeBar.setWidth(barWidth * life);

            float stamina = (float) player.lifeState.stamina / dna.maxStamina;
            staminaBar.setWidth(barWidth * stamina);
        } else {
            // Without a lifeState both bars are drawn full.
            lifeBar.setWidth(barWidth);
            staminaBar.setWidth(barWidth);
        }

        lifeBar.layout();
        staminaBar.layout();
    }

    @Override
    public boolean accept(Draggable draggable) {
        boolean accepted = false;
        if (draggable instanceof InventoryButton) {
            InventoryButton ib = (InventoryButton) draggable;

            // Only an InventoryButton whose first entity has the CONSUME action is accepted.
            accepted = ib.getFirstEntity() != null && Action.match(ib.getFirstEntity().dnaState.dna.actions, Action.CONSUME);
        }
        return accepted;
    }

    @Override
    public void dropped(Draggable draggable) {
        // Re-running accept checks both the cast and the non-null first entity before they are
        // used.
        if (accept(draggable)) {
            InventoryButton ib = (InventoryButton) draggable;
            if (Action.match(ib.getFirstEntity().dnaState.dna.actions, Action.CONSUME)) {
                // The item button is disabled before the ModifyAction is run by C.player on the
                // item.
                ib.disable();
                new ModifyAction(C.player).execute(ib.getFirstEntity());
            }

        }
    }
}
