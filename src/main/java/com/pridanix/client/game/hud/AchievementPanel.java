package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Repeat;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Shows one achievement's translated text and optional icon at the bottom left. Clicking the
 * background hides the whole panel.
 */
public class AchievementPanel extends Group implements ClickListener {

	private static final float MARGIN_BOTTOM = 50;
	private static final float MARGIN_LEFT = 60;
	private static final float MARGIN_TOP = 20;
	private boolean expanded;
	private final Image bg;
	private final Image helperIcon;
	private final Label label;

	public AchievementPanel() {
		height = 180;
		width = 400;

		expanded = true;

		bg = new Image(HudAssets.skinAchievements);
		bg.setClickListener(this);
		bg.color.a = 0.85f;
		bg.width = width;
		bg.height = height;
		addActor(bg);

		helperIcon = new Image();
		helperIcon.x = 16;
		helperIcon.y = height - 58 - 20;
		
		label = new Label("", HudAssets.labelDarkStyle);
		label.setAlignment(2, 1);
		label.setWrap(true);
		label.x = MARGIN_LEFT;
		label.y = 8;
		label.height = height - 16 - 20;
		label.width = width - label.x - 16;
		addActor(label);
		
		addActor(helperIcon);
	}

	public void hide() {
		visible = false;
	}

	/**
	 * Height follows the wrapped text. A preferred text height of 40 gives a label 60 high and a
	 * panel 90 high, and the icon is placed 60 below the panel top.
	 */
	public void show(Achievement nextAchievement) {
		visible = true;
		
		label.setText(Ge.translate("achievement."+nextAchievement.id));
		label.height = label.getPrefHeight()+20;
		
		height = label.height+30;
		bg.height = height;
		bg.layout();
		
		helperIcon.y = height - 40 -20;

		color.a = 0;
		x = MARGIN_LEFT;
		y = MARGIN_BOTTOM;
		
		action(FadeIn.$(0.5f));
		
		// The icon is taken from the achievement and hidden when it has none, so an icon from an
		// earlier achievement is never shown.
		TextureRegion iconTexture = nextAchievement.icon();

		if(iconTexture!=null) {
			helperIcon.setRegion(iconTexture);
			helperIcon.width = iconTexture.getRegionWidth();
			helperIcon.height = iconTexture.getRegionHeight();
			helperIcon.visible = true;
			helperIcon.layout();
		}
		else {
			helperIcon.visible = false;
		}
		expand();
	}
	
	public void showCompleted(Achievement achievement) {
		
		visible = true;
		label.setText(Ge.translate("achievement.Completed")+Ge.translate("achievement."+achievement.id));
		label.height = label.getPrefHeight()+20;
		
		height = label.height+30;
		bg.height = height;
		bg.layout();
		
		helperIcon.y = height - 40 -20;
		helperIcon.setRegion(null);
		
		x = MARGIN_LEFT;
		y = MARGIN_BOTTOM;
		
		// Tips make the label blink four times instead of fading the panel in. The panel alpha is
		// left as it was set last.
		if(achievement.isTip()) {
			label.color.a = 1;
			label.action(Repeat.$(Sequence.$(FadeTo.$(0.1f, 0.1f), FadeTo.$(1f, 0.1f)), 4));
		}
		else {
			color.a = 0;
			action(FadeIn.$(0.5f));
		}
		
		expand();
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		if(expanded) {
			collapse();
		}
		else {
			expand();
		}
	}

	/**
	 * Collapsing sets the same flag as hide(), so a collapsed panel is not drawn at all.
	 */
	private void collapse() {
		expanded = false;
		visible = false;
	}

	private void expand() {
		expanded = true;
		visible = true;
	}
}
