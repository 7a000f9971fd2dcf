/*
 * Builds a HUD window from a tinted background, an icon, a title label and a ScrollPane wrapping
 * windowContent. An optional footer shrinks the pane. show and hide attach and detach the window
 * from hud.hudLayer, and isVisible requires both a parent and a visible scroller. act eases the
 * window's position toward the target tx, ty each frame.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class Window extends Group {

	public Entity focused;

	final Hud hud;
	private final Image windowBg;
	private final Image icon;
	private final Label titleLabel;
	public Group windowContent;

	ScrollPane windowScroller;
	public boolean canScroll = true;
	/**
	 * Target position that act eases toward; a direct setX or setY is pulled back unless
	 * resetTargetPosition follows it.
	 */
	public float tx, ty;

	private Actor footer;

	public Window(Hud hud, float w, float h) {
		this.hud = hud;

		// super.setWidth is used because the overridden setWidth touches windowScroller, which is
		// still null here.
		super.setWidth(w);
		setHeight(h);

		windowBg = new Image(HudAssets.skinWindow);
		windowBg.setWidth(getWidth());
		windowBg.setHeight(getHeight());
		addActor(windowBg);

		icon = new Image();
		icon.setWidth(50f);
		icon.setHeight(50f);
		icon.setX(10f);
		icon.setY(getHeight() - icon.getHeight());
		addActor(icon);

		titleLabel = new Label("", HudAssets.labelLightStyle);
		titleLabel.setHeight(22f);
		titleLabel.setX(icon.getX() + icon.getWidth() + 5f);
		titleLabel.setWidth(getWidth() - titleLabel.getX() - 5f);
		titleLabel.setY(getHeight() - titleLabel.getHeight() - 14f);
		titleLabel.setAlignment(Align.left, Align.center);
		addActor(titleLabel);

		windowContent = new Group();

		// Drags reach the pane only while canScroll is set: an InventoryButton that starts an item
		// drag stops its touch before the pane sees it.
		windowScroller = new ScrollPane(windowContent);
		windowScroller.setY(10f);
		windowScroller.setX(10f);
		windowScroller.setWidth(getWidth() - 20f);
		// The pane runs from y = 10 to just below the title. Example: h = 300 puts the title at
		// 264 and gives the pane a height of 237.
		windowScroller.setHeight(titleLabel.getY() - titleLabel.getHeight() - 5f);
		addActor(windowScroller);

		windowContent.setWidth(windowScroller.getWidth());
		windowContent.setHeight(windowScroller.getHeight());
	}

	/**
	 * Only the first footer is kept and later calls are ignored; the pane then starts at the
	 * footer's height instead of 10.
	 */
	public void setFooter(Actor button){
		if(footer == null){
			footer = button;
			windowScroller.setY(footer.getHeight());
			windowContent.setHeight(titleLabel.getY() - titleLabel.getHeight() - footer.getHeight());
			windowScroller.setHeight(windowContent.getHeight());
			addActor(button);

			windowScroller.layout();
		}
	}

	public void setColor(float r, float g, float b){
		windowBg.getColor().set(r, g, b, 1f);
	}

	public void setColor(Color color){
		windowBg.getColor().set(color);
	}

	public Color getWindowColor(){
		return windowBg.getColor();
	}

	public void setIcon(TextureRegion region) {
		icon.setDrawable(new TextureRegionDrawable(region));
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * The scroller is hidden too, which is what makes isVisible return false.
	 */
	public void hide() {
		remove();
		windowScroller.setVisible(false);
	}

	public void show() {
		// Only adds the window when it is detached, so it is never added twice.
		if (getParent() == null) {
			hud.hudLayer.addActor(this);
			windowScroller.setVisible(true);
		}
	}

	public boolean isVisible() {
		return getParent() != null && windowScroller.isVisible();
	}

	/**
	 * Replaces all children and stretches each to the content width; heights are left alone, and
	 * callers set the scrollable height through layout(height).
	 */
	public void contents(Actor... actors) {
		windowContent.clearChildren();

		for (int i = 0; i < actors.length; i++) {
			windowContent.addActor(actors[i]);
			actors[i].setWidth(windowContent.getWidth());
		}
	}

	public float getContentWidth() {
		return windowContent.getWidth();
	}

	/**
	 * Returns the pane's visible height, not the content's height.
	 */
	public float getContentHeight() {
		return windowScroller.getHeight();
	}

	/**
	 * A height larger than the pane's makes the content scroll.
	 */
	public void layout(float height) {
		windowContent.setHeight(height);
		windowScroller.layout();
	}

	public void setWidth(float width) {
		super.setWidth(width);
		windowScroller.setWidth(getWidth() - 20f);
		windowContent.setWidth(windowScroller.getWidth());
		windowScroller.layout();

		windowBg.setWidth(width);
		titleLabel.setWidth(width);
	}


	/**
	 * On the first act call, the current position becomes the target so the window does not slide
	 * toward (0, 0).
	 */
	private boolean firstAct = true;

	/**
	 * Call after placing the window directly so act keeps it there.
	 */
	public void resetTargetPosition(){
		if(firstAct)
			firstAct = false;
		tx = getX();
		ty = getY();
	}

	@Override
	public void act(float dt) {
		if (firstAct) {
			firstAct = false;
			tx = getX();
			ty = getY();
		}

		// Caps the step factor dt*20 at 1.5 after long frames. At dt 0.016 the window covers 32%
		// of the remaining distance each frame.
		if(dt > 0.075f) dt = 0.075f; // Threshold

		setX(getX() + (tx - getX()) * dt * 20f);
		setY(getY() + (ty - getY()) * dt * 20f);

		super.act(dt);
	}

}
