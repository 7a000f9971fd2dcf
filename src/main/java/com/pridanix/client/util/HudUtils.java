/*
 * Builds HUD text buttons with a shared size policy and slides actors on or off screen with
 * scene2d actions. init should run once the window size is known and before buttons are made,
 * since it narrows the minimum width on screens under 800 pixels.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridanix.client.game.assets.HudAssets;

public class HudUtils {

	public final static Color	OK_COLOR	= new Color(.5f, 1f, .5f, 1f);

	private static int			DEFAULT_BUTTON_HEIGHT	= 60;
	private static int			DEFAULT_BUTTON_WIDTH	= 100;

	public static void init() {
		if (Gdx.graphics.getWidth() < 800) {
			DEFAULT_BUTTON_WIDTH = 50;
		}
	}

	public static TextButton textButton(String text) {
		return textButton(text, HudAssets.textButttonStyle);
	}

	/**
	 * Height is always forced to DEFAULT_BUTTON_HEIGHT, but width only grows: a label wider than
	 * the minimum keeps its natural width.
	 */
	public static TextButton textButton(String text, TextButton.TextButtonStyle style) {
		TextButton button = new TextButton(text, style);
		button.setHeight(DEFAULT_BUTTON_HEIGHT);
		if (button.getWidth() < DEFAULT_BUTTON_WIDTH) {
			button.setWidth(DEFAULT_BUTTON_WIDTH);
		}
		return button;
	}

	public static void enterFromLeft(Actor actor, float time) {
		// The position at call time is the target, so place the actor at its final spot first; it
		// then jumps past the left edge and slides back over time seconds.
		float tx = actor.getX();
		float ty = actor.getY();
		actor.setX(-actor.getWidth());
		actor.addAction(Actions.moveTo(tx, ty, time));
	}

	public static void enterFromRight(Actor actor, float time) {
		float tx = actor.getX();
		float ty = actor.getY();
		// The start position comes from getStage, so the actor must already be on a stage.
		actor.setX(actor.getStage().getWidth());
		actor.addAction(Actions.moveTo(tx, ty, time));
	}

	public static void leaveToBottomAndRemove(Actor actor, float time) {
		actor.addAction(Actions.sequence(Actions.moveTo(actor.getX(), -actor.getHeight(), time), Actions.removeActor()));
	}
}
