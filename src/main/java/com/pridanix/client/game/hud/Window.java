package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

/**
 * HUD window with background, icon, title, scrolling content and an optional footer. act eases its
 * position toward tx, ty.
 */
public class Window extends Group {

	public Entity focused;

	final Hud hud;
	private final Image windowBg;
	private final Image icon;
	private final Label titleLabel;
	public Group windowContent;

	FlickScrollPane windowScroller;
	public boolean canScroll = true;
	public float tx, ty;

	private Actor footer;

	public Window(Hud hud, float w, float h) {
		this.hud = hud;

		width = w;
		height = h;

		windowBg = new Image(HudAssets.skinWindow);
		windowBg.width = width;
		windowBg.height = height;
		addActor(windowBg);

		icon = new Image();
		icon.width = 50f;
		icon.height = 50f;
		icon.x = 10f;
		icon.y = height - icon.height;
		addActor(icon);

		titleLabel = new Label("", HudAssets.labelLightStyle);
		titleLabel.height = 22f;
		titleLabel.x = icon.x + icon.width + 5f;
		titleLabel.width = width - titleLabel.x - 5f;
		titleLabel.y = height - titleLabel.height - 14f;
		titleLabel.setAlignment(8, 1);
		addActor(titleLabel);

		windowContent = new Group();

		windowScroller = new FlickScrollPane(windowContent){
			@Override
			public void touchDragged(float x, float y, int pointer) {
				// Drags reach the pane only while canScroll is set and the point lies inside the
				// pane's x, y, width and height.
				if(canScroll && x > this.x && x < this.x + width && y > this.y && y < this.y + height)
					super.touchDragged(x, y, pointer);
			}
		};
		windowScroller.y = 10f;
		windowScroller.x = 10f;
		windowScroller.width = width - 20f;
		// The scroller spans from 10 px above the bottom to just under the title.
		windowScroller.height = titleLabel.y - titleLabel.height - 5f;
		addActor(windowScroller);

		windowContent.width = windowScroller.width;
		windowContent.height = windowScroller.height;
	}

	public void setFooter(Actor button){
		// Only the first footer is kept; later calls do nothing. The scroller moves up by the
		// footer's height and shrinks.
		if(footer == null){
			footer = button;
			windowScroller.y = footer.height;
			windowContent.height = titleLabel.y - titleLabel.height - footer.height;
			windowScroller.height = windowContent.height;
			addActor(button);

			windowScroller.layout();
		}
	}

	public void setColor(float r, float g, float b){
		windowBg.color.set(r, g, b, 1f);
	}

	public void setColor(Color color){
		windowBg.color.set(color);
	}

	public Color getColor(){
		return windowBg.color;
	}

	public void setIcon(TextureRegion region) {
		icon.setRegion(region);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void hide() {
		// Removal is only marked here. show re-adds the window to hud.hudLayer only when it has no
		// parent.
		markToRemove(true);
		windowScroller.visible = false;
	}

	public void show() {
		if (parent == null) {
			markToRemove(false);
			hud.hudLayer.addActor(this);
			windowScroller.visible = true;
		}
	}

	/**
	 * Counts as visible only while attached and the scroller is shown.
	 */
	public boolean isVisible() {
		return parent != null && windowScroller.visible;
	}

	/**
	 * Replaces all content and stretches each actor to the content width.
	 */
	public void contents(Actor... actors) {
		windowContent.clear();

		for (int i = 0; i < actors.length; i++) {
			windowContent.addActor(actors[i]);
			actors[i].width = windowContent.width;
		}
	}

	public float getContentWidth() {
		return windowContent.width;
	}

	public float getContentHeight() {
		return windowScroller.height;
	}

	public void layout(float height) {
		windowContent.height = height;
		windowScroller.layout();
	}

	public void setWidth(float width) {
		this.width = width;
		windowScroller.width = this.width - 20f;
		windowContent.width = windowScroller.width;
		windowScroller.layout();

		windowBg.width = width;
		titleLabel.width = width;
	}


	private boolean firstAct = true;

	/**
	 * Snaps the target to the current position so easing stops. This also cancels the first-act
	 * setup.
	 */
	public void resetTargetPosition(){
		if(firstAct)
			firstAct = false;
		tx = x;
		ty = y;
	}

	@Override
	public void act(float dt) {
		// On the first frame the target starts at the current position, so the window does not
		// slide in from (0,0).
		if (firstAct) {
			firstAct = false;
			tx = x;
			ty = y;
		}

		// The cap keeps the step factor dt*20 at or below 1.5. At 60 fps each frame covers about a
		// third of the remaining distance. A factor of 2 or more would swing outward instead of
		// settling.
		if(dt > 0.075f) dt = 0.075f; // Threshold

		x += (tx - x) * dt * 20f;
		y += (ty - y) * dt * 20f;

		super.act(dt);
	}

}
