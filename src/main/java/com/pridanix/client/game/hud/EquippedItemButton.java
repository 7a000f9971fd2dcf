package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.entity.Entity;

/**
 * Icon of the item in the player's hand, drawn over the hand slot. Touching it starts a drag, so
 * the item can be stripped onto the backpack or an inventory slot.
 */
public class EquippedItemButton extends Button implements Draggable {

	public Entity item;
	private final Image icon;

	public EquippedItemButton(final Hud hud) {
		super(new ButtonStyle());

		icon = new Image() {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return null;
			}
		};
		addActor(icon);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				hud.drag(EquippedItemButton.this);
				return true;
			}
		});
	}

	public void equip(Entity item, TextureRegion region) {
		this.item = item;
		icon.setDrawable(new TextureRegionDrawable(region));
	}

	@Override
	public void layout() {
		super.layout();
		icon.setSize(getWidth(), getHeight());
	}

	@Override
	public TextureRegion dragIcon() {
		return ((TextureRegionDrawable) icon.getDrawable()).getRegion();
	}
}
