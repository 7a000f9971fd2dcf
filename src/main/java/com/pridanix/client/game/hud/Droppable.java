package com.pridanix.client.game.hud;

/**
 * HUD actor a Draggable can be dropped on. accept is asked while hovering, dropped on release.
 */
public interface Droppable {

	public boolean accept(Draggable draggable);

	public void dropped(Draggable draggable);
}
