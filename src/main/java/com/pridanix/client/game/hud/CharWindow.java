package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Character sheet opened from the stats button: health, stamina and how full the backpack is.
 */
public class CharWindow extends Window {

	private final Group group;
	private final Label healthLabel;
	private final Label staminaLabel;
	private final Label amountLabel;

	public CharWindow(Hud hud, float w, float h) {
		super(hud, w, h);

		group = new Group();
		healthLabel = addLine(HudAssets.iconHealth, 0);
		staminaLabel = addLine(HudAssets.iconStamina, 1);
		amountLabel = addLine(HudAssets.iconAmount, 2);

		contents(group);
	}

	/**
	 * Rows are 40 px apart, counted down from the top of the content.
	 */
	private Label addLine(TextureRegion region, int row) {
		float y = getContentHeight() - (row + 1) * 40;

		Image icon = new Image(region);
		icon.setBounds(10, y, 25, 25);
		group.addActor(icon);

		Label label = new Label("", HudAssets.labelLightStyle);
		label.setPosition(45, y);
		group.addActor(label);

		return label;
	}

	public void update(Entity entity) {
		Dna dna = entity.dnaState.dna;

		if (entity.lifeState != null) {
			healthLabel.setText(entity.lifeState.health + " / " + dna.maxHealth);
			staminaLabel.setText(entity.lifeState.stamina + " / " + dna.maxStamina);
		}

		// containerAmount is the filled fraction, 0.5 shows 50%.
		amountLabel.setText((int) (entity.containerAmount * 100) + "%");
	}
}
