package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Something the Hud can drag; the icon follows the pointer.
 */
public interface Draggable {

	public TextureRegion dragIcon();
}
