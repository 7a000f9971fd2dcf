/*
 * Shows the options screen, with music, sound and vibration toggles on the left half and a
 * scrolling achievements list with reset buttons on the right. Whether a session is active is read
 * once in the constructor. That decides the background, the back button's label, whether a quit
 * button appears and where back leads. Each toggle flips its field in C.settings, saves and
 * resyncs its box, and both reset buttons rebuild the screen so the list shows the new state.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;

import java.util.Collection;

public class OptionsScreen extends BaseScreen {
	private boolean inSession;

	public OptionsScreen() {
		inSession = C.session != null && C.session.active;

		if (!inSession) {
			addBackground();
		}

		Group footerGroup = new Group();
		footerGroup.setY(10);
		footerGroup.setHeight(100);

		Button backButton = HudUtils.textButton((inSession) ? Ge.translate("options.Resume") : Ge.translate("options.Back"),
			HudAssets.textButttonStyle);
		backButton.setX(20);

		backButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		footerGroup.addActor(backButton);

		if (inSession) {
			Button quitButton = HudUtils.textButton(Ge.translate("options.Quit"), HudAssets.textButttonStyle);
			quitButton.setX(backButton.getX() + backButton.getWidth() + 20);
			quitButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Stops the session with true, unlike the load screen's cancel, then returns
					// to the menu and offers the app rater, plus a fullscreen ad when C.comprado()
					// is false.
					C.stopSession(true);
					C.backToMainMenu();
					C.events.onOpenAppRater();
					if (!C.comprado()) {
						C.events.onShowFullscreenAds();
					}
				}
			});
			footerGroup.addActor(quitButton);
		}

		Group optionsGroup = new Group();
		// The options column fills the space above the footer; a 480 high stage gives
		// 480-100-10-10 = 360, starting at y 110.
		optionsGroup.setHeight(stage.getHeight() - footerGroup.getHeight() - footerGroup.getY() - 10);
		optionsGroup.setWidth(stage.getWidth() / 2 - 10);
		optionsGroup.setX(10);
		optionsGroup.setY(footerGroup.getHeight() + footerGroup.getY());

		Label optionsLabel = new Label(Ge.translate("options.Title"), HudAssets.labelLightStyle);
		optionsLabel.setY(optionsGroup.getHeight() - optionsLabel.getPrefHeight() - 10);

		optionsGroup.addActor(optionsLabel);

		// One style is shared by all three toggles, so they draw the same check icons and white
		// font.
		CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(HudAssets.iconCheckOff), new TextureRegionDrawable(HudAssets.iconCheckOn), HudAssets.font, Color.WHITE);
		final CheckBox musicButton = new CheckBox(Ge.translate("options.Music"), style);
		musicButton.setY(optionsLabel.getY() - musicButton.getHeight() - 10);
		musicButton.setChecked(C.settings.musicEnabled);
		musicButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The box is set from the saved value after the toggle, so its display matches
				// C.settings. Turning music off stops it at once, while turning it on starts
				// nothing here.
				C.settings.musicEnabled = !C.settings.musicEnabled;
				C.settings.save();
				musicButton.setChecked(C.settings.musicEnabled);
				
				if(!C.settings.musicEnabled) {
					Sounds.stopMusic(false);
				}
			}
		});
		optionsGroup.addActor(musicButton);
		
		final CheckBox soundsButton = new CheckBox(Ge.translate("options.Sounds"), style);
		soundsButton.setChecked(C.settings.soundEnabled);
		soundsButton.setY(musicButton.getY() - soundsButton.getHeight() - 10);
		soundsButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.settings.soundEnabled = !C.settings.soundEnabled;
				C.settings.save();
				soundsButton.setChecked(C.settings.soundEnabled);
			}
		});
		optionsGroup.addActor(soundsButton);
		
		final CheckBox vibrateButton = new CheckBox(Ge.translate("options.Vibrate"), style);
		vibrateButton.setChecked(C.settings.vibrate);
		vibrateButton.setY(soundsButton.getY() - vibrateButton.getHeight() - 10);
		vibrateButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.settings.vibrate = !C.settings.vibrate;
				C.settings.save();
				vibrateButton.setChecked(C.settings.vibrate);
			}
		});
		optionsGroup.addActor(vibrateButton);

		Group achievementsPanel = new Group();
		achievementsPanel.setHeight(stage.getHeight() - 40);
		achievementsPanel.setWidth(stage.getWidth() / 2 - 10);
		achievementsPanel.setX(optionsGroup.getWidth() + 10);
		achievementsPanel.setY(20);

		// The window image reaches 10 pixels past each side of the panel and frames it.
		Image bg = new Image(HudAssets.skinWindow);
		bg.setX(-10);
		bg.setY(-10);
		bg.setWidth(achievementsPanel.getWidth() + 20);
		bg.setHeight(achievementsPanel.getHeight() + 20);
		achievementsPanel.addActor(bg);

		Label achievementsLabel = new Label(Ge.translate("options.Achievements"), HudAssets.labelLightStyle);

		achievementsLabel.setY(achievementsPanel.getHeight() - achievementsLabel.getPrefHeight());
		achievementsPanel.addActor(achievementsLabel);

		Group achievementsGroup = new Group();
		Collection<Achievement> achievements = C.achievements.achievements;

		// Visible height of the scroll pane. The content is at least scrollHeight - 10 tall, so a
		// short list still fills the view, and tall enough for the listed rows (100 each, the
		// first 60 down) and the two reset buttons below them.
		float scrollHeight = achievementsLabel.getY() - 10;
		// Counts only the rows that will be shown, since other achievement types get no row.
		int listed = 0;
		for (Achievement achievement : achievements) {
			if (achievement.type == Achievement.ACHIEVEMENT) listed++;
		}
		achievementsGroup.setWidth(achievementsPanel.getWidth());
		// For example, 8 achievements with 5 listed gives max(8*50, 5*100+200) = max(400, 700) =
		// 700.
		achievementsGroup.setHeight(Math.max(achievements.size() * 50, listed * 100 + 200));
		if (achievementsGroup.getHeight() < scrollHeight) {
			achievementsGroup.setHeight(scrollHeight - 10);
		}

		float contentY = 60;
		for (Achievement achievement : achievements) {
			// only achievements of type ACHIEVEMENT are listed
			if (achievement.type != Achievement.ACHIEVEMENT) {
				continue;
			}
			String id = Ge.translate("achievement." + achievement.id);
			// hit returns null, so touches never reach the box; it only shows whether the
			// achievement is complete and cannot be toggled.
			CheckBox label = new CheckBox(id, HudAssets.checkBoxStyle) {
				@Override
				public Actor hit(float x, float y, boolean touchable) {
					return null;
				}
			};

			label.setChecked(achievement.complete);
			label.setY(achievementsGroup.getHeight() - contentY);
			achievementsGroup.addActor(label);

			String desc = Ge.translate("achievement." + achievement.id + ".Desc");
			// Progress is appended only for multi-step achievements, giving text such as "
			// (3/10)".
			if (achievement.amountRequired > 1) {
				desc += " (" + achievement.amountCollected + "/" + achievement.amountRequired + ")";
			}

			Label descLabel = new Label(desc, HudAssets.labelSmallLightStyle);
			// Descriptions wider than the group less 10 wrap to the group's width; layout computes
			// the wrapped height, and the label is placed half that height below the box.
			if (descLabel.getPrefWidth() > achievementsGroup.getWidth() - 10) {
				descLabel.setWidth(achievementsGroup.getWidth());
				descLabel.setWrap(true);
				descLabel.layout();
				descLabel.setY(label.getY() - descLabel.getPrefHeight() / 2 - 6);
			}
			else {
				descLabel.setY(label.getY() - descLabel.getPrefHeight() - 6);
			}

			achievementsGroup.addActor(descLabel);

			// Each row takes 100 pixels, so after the loop contentY is 60 plus 100 per listed row.
			contentY += 100;
		}

		Button resetTutorial = HudUtils.textButton(Ge.translate("options.ResetTutorial"));
		resetTutorial.setX((achievementsGroup.getWidth() - resetTutorial.getWidth()) / 2);
		// The tutorial reset sits 20 below the last row (5 rows put it at height - 580), and the
		// achievements reset goes under it.
		resetTutorial.setY(achievementsGroup.getHeight() - contentY - 20);
		resetTutorial.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.achievements.resetTutorial();
				// A new screen is built instead of updating rows, so checks and counts are read
				// again, and inSession is recomputed too.
				C.game.setScreen(new OptionsScreen());
			}
		});
		achievementsGroup.addActor(resetTutorial);

		Button resetAchievements = HudUtils.textButton(Ge.translate("options.ResetAchievements"));
		resetAchievements.setX((achievementsGroup.getWidth() - resetAchievements.getWidth()) / 2);
		resetAchievements.setY(resetTutorial.getY() - resetTutorial.getPrefHeight() - 10);
		resetAchievements.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.achievements.resetAll();
				C.game.setScreen(new OptionsScreen());
			}
		});
		achievementsGroup.addActor(resetAchievements);

		// The scroll pane shows scrollHeight - 10 of the content and starts 10 above the panel's
		// bottom.
		ScrollPane windowScroller = new ScrollPane(achievementsGroup);
		windowScroller.setY(10);
		windowScroller.setWidth(achievementsPanel.getWidth());
		windowScroller.setHeight(scrollHeight - 10);
		achievementsPanel.addActor(windowScroller);

		stage.addActor(footerGroup);
		stage.addActor(optionsGroup);
		stage.addActor(achievementsPanel);
	}

	@Override
	protected void back() {
		// Resumes the session when one was active at construction; otherwise returns to the main
		// menu.
		if (inSession) {
			C.resumeSession();
		}
		else {
			C.backToMainMenu();
		}
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}
}
