/*
 * Builds the main menu: a logo, a version label, a column of 300 by 60 text buttons and two image
 * buttons in the bottom corners. Most menu buttons start at the stage's right edge and slide into
 * the centered column with staggered durations, and the logo drops in each time the screen is
 * shown. render caps the frame time at .02 seconds so these short moves are not skipped by one
 * long frame. Clicks switch to other screens or call the platform event hooks, back exits the app,
 * and Escape or Menu opens the options.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

public class MainScreen extends BaseScreen {
	private final Image logo;

	public MainScreen() {
		addBackground();

		logo = new Image(HudAssets.logo);
		logo.setX((stage.getWidth() - logo.getWidth()) / 2);
		logo.setY(stage.getHeight() - logo.getHeight() + 20);

		Label version = new Label("v1.0.4", HudAssets.labelSmallLightStyle);
		version.setX(stage.getWidth() - version.getWidth() - 5);
		version.setY(stage.getHeight() - version.getHeight() - 5);

		// Left edge of the centered column; a stage 800 wide gives (800-300)/2 = 250.
		final float buttonX = (stage.getWidth() - 300) / 2;

		Button startButton = new TextButton(Ge.translate("main.StartGame"), HudAssets.textButttonLightStyle);
		startButton.getColor().set(1, .8f, .3f, 1);
		startButton.setWidth(300);
		startButton.setHeight(60);
		startButton.setX(stage.getWidth());
		// Buttons stack down from the logo's bottom edge, each 60 high with a 13 pixel gap between
		// them.
		startButton.setY(logo.getY() - startButton.getHeight());
		startButton.addAction(Actions.moveTo(buttonX, startButton.getY(), .1f));
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// First-time players see the intro before the level chooser, which is passed in as
				// the screen to follow it.
				if (C.settings.firstTimePlaying) {
					C.game.setScreen(new IntroScreen(new LevelChooserScreen()));
				}
				else {
					C.game.setScreen(new LevelChooserScreen());
				}
			}
		});

		Button joinButton = new TextButton(Ge.translate("main.JoinGame"), HudAssets.textButttonLightStyle);
		joinButton.getColor().set(1, .8f, .3f, 1);
		joinButton.setWidth(300);
		joinButton.setHeight(60);
		joinButton.setX(stage.getWidth());
		joinButton.setY(startButton.getY() - joinButton.getHeight() - 13);
		joinButton.addAction(Actions.moveTo(buttonX, joinButton.getY(), .15f));
		joinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.game.setScreen(new JoinGameScreen());
			}
		});

		Button helpButton = new TextButton(Ge.translate("main.OnlineHelp"), HudAssets.textButttonStyle);
		helpButton.setWidth(300);
		helpButton.setHeight(60);
		helpButton.setX((stage.getWidth() - helpButton.getWidth()) / 2);
		helpButton.setY(joinButton.getY() - helpButton.getHeight() - 13);
		helpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.events.onOpenHelp();
			}
		});

		Button highscoresButton = new TextButton(
			(C.comprado()) ? Ge.translate("main.Highscores") : Ge.translate("main.Upgrade"), HudAssets.textButttonStyle);
		highscoresButton.setWidth(300);
		highscoresButton.setHeight(60);
		highscoresButton.setX(stage.getWidth());
		highscoresButton.setY(joinButton.getY() - highscoresButton.getHeight() - 13);
		highscoresButton.addAction(Actions.moveTo(buttonX, highscoresButton.getY(), .2f));
		highscoresButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (C.comprado()) {
					C.game.setScreen(new HighScoreScreen());
				}
				else {
					// After an upgrade the callback builds a fresh main screen, so this button's
					// label is worked out again.
					C.events.onUpgrade(new Runnable() {
						@Override
						public void run() {
							C.game.setScreen(new MainScreen());
						}
					});
				}
			}
		});

		Button contributeButton = new TextButton(Ge.translate("main.Contribute"), HudAssets.textButttonStyle);
		contributeButton.setWidth(300);
		contributeButton.setHeight(60);
		contributeButton.setX(stage.getWidth());
		// helpButton's y equals highscoresButton's, so this lands one slot below the highscores
		// button.
		contributeButton.setY(helpButton.getY() - contributeButton.getHeight() - 13);
		contributeButton.addAction(Actions.moveTo(buttonX, contributeButton.getY(), .25f));
		contributeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.events.onOpenContribute();
			}
		});

		Button feedbackButton = new Button(new TextureRegionDrawable(HudAssets.buttonFeedback));
		// Starts fully transparent and fades in over 1.5 seconds.
		feedbackButton.getColor().a = 0;
		feedbackButton.addAction(Actions.fadeIn(1.5f));
		feedbackButton.setX(20);
		feedbackButton.setY(20);
		feedbackButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.events.onOpenHelp();
			}
		});

		Button siteButton = new Button(new TextureRegionDrawable(HudAssets.buttonRenrevex));
		siteButton.getColor().a = 0;
		siteButton.addAction(Actions.fadeIn(1.5f));
		siteButton.setX(stage.getWidth() - siteButton.getWidth() - 20);
		siteButton.setY(20);
		siteButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.game.setScreen(new CreditsScreen());
			}
		});

		stage.addActor(logo);
		stage.addActor(version);
		stage.addActor(startButton);
		stage.addActor(joinButton);
		stage.addActor(highscoresButton);
		stage.addActor(contributeButton);
		stage.addActor(feedbackButton);
		stage.addActor(siteButton);
	}

	@Override
	public void show() {
		// Resets the logo above the stage on every show and moves it down over .25 seconds to its
		// resting y, the same value the constructor sets.
		logo.setY(stage.getHeight());
		logo.addAction(Actions.moveTo(logo.getX(), stage.getHeight() - logo.getHeight() + 20, .25f));

		Gdx.input.setInputProcessor(stage);
	}

	@Override
	protected void back() {
		Gdx.app.exit();
	}

	@Override
	public void render(float dt) {
		// A 50 ms frame is passed on as 20 ms, so animations slow down rather than jump.
		super.render((dt > .02) ? .02f : dt);
	}

	@Override
	public void keyUp(int keycode) {
		if (keycode == Keys.ESCAPE || keycode == Keys.MENU) {
			C.options();
		}
	}
}
