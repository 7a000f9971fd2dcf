package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Scrolled content of an InventoryWindow holding its InventoryButtons.
 */
public class InventoryPanel extends Group {
}
