/*
 * Builds a fixed 400 by 120 panel from a background image, a wave icon and a translated centred
 * label, and takes the whole panel off the stage when the background is clicked.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Shown in the middle of the stage when the player's side survives all waves (reaction 21).
 * A click removes it.
 */
public class WavesCompletedPanel extends Group {

	public WavesCompletedPanel() {
		setWidth(400);
		setHeight(120);

		Image bg = new Image(HudAssets.skinAchievements);
		bg.setSize(getWidth(), getHeight());
		addActor(bg);

		Image icon = new Image(HudAssets.iconWaveCounter);
		// Centres the icon vertically; an icon 64 high would sit at y = (120 - 64) / 2 = 28.
		icon.setPosition(20, (getHeight() - icon.getHeight()) / 2);
		addActor(icon);

		Label label = new Label(Ge.translate("hud.WavesCompleted"), HudAssets.labelDarkStyle);
		label.setAlignment(Align.center);
		// The label spans from x 80 to 20 short of the right edge and the full height, so centre
		// alignment centres it both ways.
		label.setBounds(80, 0, getWidth() - 100, getHeight());
		addActor(label);

		bg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// ClickListener has no remove method, so this calls the panel's own remove.
				remove();
			}
		});
	}
}
