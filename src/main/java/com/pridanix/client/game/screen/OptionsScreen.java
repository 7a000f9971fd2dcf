package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;

import java.util.Collection;

/**
 * Options and achievements screen. The left column holds settings, the right a scrolling list of
 * achievements.
 */
public class OptionsScreen extends BaseScreen {
	private boolean inSession;

	public OptionsScreen() {
		// Captured once at construction. It decides the background, the back button label, the
		// quit button and what back does.
		inSession = C.session != null && C.session.active;

		if (!inSession) {
			addBackground();
		}

		Group footerGroup = new Group();
		footerGroup.y = 10;
		footerGroup.height = 100;

		Button backButton = HudUtils.textButton((inSession) ? Ge.translate("options.Resume") : Ge.translate("options.Back"),
			HudAssets.textButttonStyle);
		backButton.x = 20;

		backButton.setClickListener(new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				back();
			}
		});
		footerGroup.addActor(backButton);

		if (inSession) {
			Button quitButton = HudUtils.textButton(Ge.translate("options.Quit"), HudAssets.textButttonStyle);
			quitButton.x = backButton.x + backButton.width + 20;
			quitButton.setClickListener(new ClickListener() {

				@Override
				public void click(Actor actor, float x, float y) {
					// Quitting stops the session, returns to the menu and opens the app rater.
					// Fullscreen ads are shown only when C.comprado() is false.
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
		// Fills the height above the footer, leaving a 10 px top margin.
		optionsGroup.height = stage.height() - footerGroup.height - footerGroup.y - 10;
		optionsGroup.width = stage.width() / 2 - 10;
		optionsGroup.x = 10;
		optionsGroup.y = footerGroup.height + footerGroup.y;

		Label optionsLabel = new Label(Ge.translate("options.Title"), HudAssets.labelLightStyle);
		optionsLabel.y = optionsGroup.height - optionsLabel.getTextBounds().height - 10;

		optionsGroup.addActor(optionsLabel);

		CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle(HudAssets.iconCheckOff, HudAssets.iconCheckOn, HudAssets.font, Color.WHITE);
		final CheckBox musicButton = new CheckBox(Ge.translate("options.Music"), style);
		musicButton.y = optionsLabel.y - musicButton.height - 10;
		musicButton.setChecked(C.settings.musicEnabled);
		musicButton.setClickListener(new ClickListener() {
			
			@Override
			public void click(Actor actor, float x, float y) {
				// The setting is flipped, saved, and then pushed back into the checkbox so the box
				// always matches the stored value.
				C.settings.musicEnabled = !C.settings.musicEnabled;
				C.settings.save();
				musicButton.setChecked(C.settings.musicEnabled);
				
				// Music is stopped immediately when disabled. Enabling it does not start anything
				// here.
				if(!C.settings.musicEnabled) {
					Sounds.stopMusic(false);
				}
			}
		});
		optionsGroup.addActor(musicButton);
		
		final CheckBox soundsButton = new CheckBox(Ge.translate("options.Sounds"), style);
		soundsButton.setChecked(C.settings.soundEnabled);
		soundsButton.y = musicButton.y - soundsButton.height - 10;
		soundsButton.setClickListener(new ClickListener() {
			
			@Override
			public void click(Actor actor, float x, float y) {
				C.settings.soundEnabled = !C.settings.soundEnabled;
				C.settings.save();
				soundsButton.setChecked(C.settings.soundEnabled);
			}
		});
		optionsGroup.addActor(soundsButton);
		
		final CheckBox vibrateButton = new CheckBox(Ge.translate("options.Vibrate"), style);
		vibrateButton.setChecked(C.settings.vibrate);
		vibrateButton.y = soundsButton.y - vibrateButton.height - 10;
		vibrateButton.setClickListener(new ClickListener() {
			
			@Override
			public void click(Actor actor, float x, float y) {
				C.settings.vibrate = !C.settings.vibrate;
				C.settings.save();
				vibrateButton.setChecked(C.settings.vibrate);
			}
		});
		optionsGroup.addActor(vibrateButton);

		Group achievementsPanel = new Group();
		achievementsPanel.height = stage.height() - 40;
		achievementsPanel.width = stage.width() / 2 - 10;
		achievementsPanel.x = optionsGroup.width + 10;
		achievementsPanel.y = 20;

		Image bg = new Image(HudAssets.skinWindow);
		bg.x = -10;
		bg.y = -10;
		bg.width = achievementsPanel.width + 20;
		bg.height = achievementsPanel.height + 20;
		achievementsPanel.addActor(bg);

		Label achievementsLabel = new Label(Ge.translate("options.Achievements"), HudAssets.labelLightStyle);

		achievementsLabel.y = achievementsPanel.height - achievementsLabel.getPrefHeight();
		achievementsPanel.addActor(achievementsLabel);

		Group achievementsGroup = new Group();
		Collection<Achievement> achievements = C.achievements.achievements;

		// Visible height of the scroll pane. The content is at least scrollHeight - 10 tall, so a
		// short list still fills the view.
		float scrollHeight = achievementsLabel.y - 10;
		achievementsGroup.width = achievementsPanel.width;
		achievementsGroup.height = achievements.size() * 50;
		if (achievementsGroup.height < scrollHeight) {
			achievementsGroup.height = scrollHeight - 10;
		}

		float contentY = 60;
		for (Achievement achievement : achievements) {
			// only achievements of type 2 are listed
			if (achievement.type != 2) {
				continue;
			}
			String id = Ge.translate("achievement." + achievement.id);
			CheckBox label = new CheckBox(id, HudAssets.checkBoxStyle) {
				@Override
				public Actor hit(float x, float y) {
					// Returning null makes these checkboxes display-only, so touches reach the
					// scroll pane instead of toggling them.
					return null;
				}
			};

			label.setChecked(achievement.complete);
			// Items are placed top-down: the first at height - 60, each next one 100 lower.
			label.y = achievementsGroup.height - contentY;
			achievementsGroup.addActor(label);

			String desc = Ge.translate("achievement." + achievement.id + ".Desc");
			// Progress is appended only when more than one is required, for example " (3/5)".
			if (achievement.amountRequired > 1) {
				desc += " (" + achievement.amountCollected + "/" + achievement.amountRequired + ")";
			}

			Label descLabel = new Label(desc, HudAssets.labelSmallLightStyle);
			// A description wider than the group is wrapped to the group's width and moved up by
			// half its height.
			if (descLabel.getTextBounds().width > achievementsGroup.width - 10) {
				descLabel.width = achievementsGroup.width;
				descLabel.setWrap(true);
				descLabel.layout();
				descLabel.y = label.y - descLabel.getPrefHeight() / 2 - 6;
			}
			else {
				descLabel.y = label.y - descLabel.getPrefHeight() - 6;
			}

			achievementsGroup.addActor(descLabel);

			contentY += 100;
		}

		Button resetTutorial = HudUtils.textButton(Ge.translate("options.ResetTutorial"));
		resetTutorial.x = (achievementsGroup.width - resetTutorial.width) / 2;
		// contentY has passed the last listed item, so the reset buttons sit just below it.
		resetTutorial.y = achievementsGroup.height - contentY - 20;
		resetTutorial.setClickListener(new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				C.achievements.resetTutorial();
				// The screen is rebuilt so the list shows the reset state.
				C.game.setScreen(new OptionsScreen());
			}
		});
		achievementsGroup.addActor(resetTutorial);

		Button resetAchievements = HudUtils.textButton(Ge.translate("options.ResetAchievements"));
		resetAchievements.x = (achievementsGroup.width - resetAchievements.width) / 2;
		resetAchievements.y = resetTutorial.y - resetTutorial.getPrefHeight() - 10;
		resetAchievements.setClickListener(new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				C.achievements.resetAll();
				C.game.setScreen(new OptionsScreen());
			}
		});
		achievementsGroup.addActor(resetAchievements);

		FlickScrollPane windowScroller = new FlickScrollPane(achievementsGroup, "WindowScroller");
		windowScroller.y = 10;
		windowScroller.width = achievementsPanel.width;
		windowScroller.height = scrollHeight - 10;
		achievementsPanel.addActor(windowScroller);

		stage.addActor(footerGroup);
		stage.addActor(optionsGroup);
		stage.addActor(achievementsPanel);
	}

	@Override
	protected void back() {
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
