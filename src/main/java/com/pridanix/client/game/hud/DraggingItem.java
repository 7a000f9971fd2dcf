/*
 * Wraps a world entity as a Draggable; dragIcon asks the context for that entity's icon each time,
 * so entity must be set before the drag starts.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

/**
 * A world entity being dragged.
 */
public class DraggingItem implements Draggable {

	public Entity entity;

	@Override
	public TextureRegion dragIcon() {
		return C.context.getEntityIcon(entity);
	}
}
