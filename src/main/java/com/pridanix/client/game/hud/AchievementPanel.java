/*
 * Shows one achievement as a translucent panel near the bottom-left corner, with its translated
 * text and, when the achievement has one, an icon. show and showCompleted follow the same steps:
 * fit the wrapped label to its text, grow the panel and background around it, move the panel to
 * the fixed margins, start a fade or a blink, and call expand. A click on the background toggles
 * between expanded and collapsed, and both states only set the expanded flag and visibility. hide
 * changes visibility without touching the flag.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;

public class AchievementPanel extends Group {

	private static final float MARGIN_BOTTOM = 50;
	private static final float MARGIN_LEFT = 60;
	private static final float MARGIN_TOP = 20;
	private boolean expanded;
	private final Image bg;
	private final Image helperIcon;
	private final Label label;

	/**
	 * Passes the actor that owns the listener and the local coordinates to click, which uses
	 * neither and only toggles the state. The listener is added only to bg.
	 */
	final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			click(event.getListenerActor(), x, y);
		}
	};

	public AchievementPanel() {
		setHeight(180);
		setWidth(400);

		expanded = true;

		bg = new Image(HudAssets.skinAchievements);
		bg.addListener(clickListener);
		// The background stays at 85% opacity, so the game behind the panel shows through
		// slightly.
		bg.getColor().a = 0.85f;
		bg.setWidth(getWidth());
		bg.setHeight(getHeight());
		addActor(bg);

		helperIcon = new Image();
		helperIcon.setX(16);
		// Starting icon position for the 180 px height: 180 - 58 - 20 = 102. show and
		// showCompleted replace it with height - 60 once the real height is known.
		helperIcon.setY(getHeight() - 58 - 20);
		
		label = new Label("", HudAssets.labelDarkStyle);
		label.setAlignment(Align.top, Align.center);
		label.setWrap(true);
		label.setX(MARGIN_LEFT);
		label.setY(8);
		// The starting label box is 144 px tall (180 - 16 - 20) and 324 px wide (400 - 60 - 16).
		// The left margin leaves room for the icon.
		label.setHeight(getHeight() - 16 - 20);
		label.setWidth(getWidth() - label.getX() - 16);
		addActor(label);
		
		// The icon is added last so it is drawn above the label and the background.
		addActor(helperIcon);
	}

	public void hide() {
		setVisible(false);
	}

	public void show(Achievement nextAchievement) {
		setVisible(true);
		
		label.setText(Ge.translate("achievement."+nextAchievement.id));
		// Sizes from the wrapped text, not the starting box. For a preferred height of 40, the
		// label becomes 60, the panel 90 and the icon y 90 - 60 = 30.
		label.setHeight(label.getPrefHeight()+20);
		
		setHeight(label.getHeight()+30);
		bg.setHeight(getHeight());
		bg.layout();
		
		helperIcon.setY(getHeight() - 40 -20);

		// Alpha is set to zero before fadeIn so the fade always starts from fully transparent,
		// even if an earlier fade had not finished.
		getColor().a = 0;
		setX(MARGIN_LEFT);
		setY(MARGIN_BOTTOM);
		
		addAction(Actions.fadeIn(0.5f));
		
		TextureRegion iconTexture = nextAchievement.icon();

		// Without an icon the image is hidden rather than cleared, so a stale drawable from an
		// earlier achievement is never shown.
		if(iconTexture!=null) {
			helperIcon.setDrawable(new TextureRegionDrawable(iconTexture));
			helperIcon.setWidth(iconTexture.getRegionWidth());
			helperIcon.setHeight(iconTexture.getRegionHeight());
			helperIcon.setVisible(true);
			helperIcon.layout();
		}
		else {
			helperIcon.setVisible(false);
		}
		expand();
	}
	
	public void showCompleted(Achievement achievement) {
		
		setVisible(true);
		// The translated prefix and the translated achievement name are joined with no separator.
		label.setText(Ge.translate("achievement.Completed")+Ge.translate("achievement."+achievement.id));
		label.setHeight(label.getPrefHeight()+20);
		
		setHeight(label.getHeight()+30);
		bg.setHeight(getHeight());
		bg.layout();
		
		helperIcon.setY(getHeight() - 40 -20);
		// Clears the drawable but leaves the icon's visibility as the last show set it.
		helperIcon.setDrawable(null);
		
		setX(MARGIN_LEFT);
		setY(MARGIN_BOTTOM);
		
		// Tips blink the label four times (0.1 s down to alpha 0.1, then 0.1 s back) instead of
		// fading the whole panel in. The panel keeps whatever alpha it already had.
		if(achievement.isTip()) {
			label.getColor().a = 1;
			label.addAction(Actions.repeat(4, Actions.sequence(Actions.alpha(0.1f, 0.1f), Actions.alpha(1f, 0.1f))));
		}
		else {
			getColor().a = 0;
			addAction(Actions.fadeIn(0.5f));
		}
		
		expand();
	}
	
	public void click(Actor actor, float x, float y) {
		if(expanded) {
			collapse();
		}
		else {
			expand();
		}
	}

	private void collapse() {
		expanded = false;
		setVisible(false);
	}

	private void expand() {
		expanded = true;
		setVisible(true);
	}
}
