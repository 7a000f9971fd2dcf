package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Main menu. Sliding buttons start at the stage's right edge and move to buttonX with staggered
 * durations.
 */
public class MainScreen extends BaseScreen {
	private final Image logo;

	public MainScreen() {
		addBackground();

		logo = new Image(HudAssets.logo);
		logo.x = (stage.width() - logo.width) / 2;
		logo.y = stage.height() - logo.height + 20;

		Label version = new Label("v1.0.4", HudAssets.labelSmallLightStyle);
		version.x = stage.width() - version.width - 5;
		version.y = stage.height() - version.height - 5;

		// Left edge that centers a 300 px button. For example, an 800 px stage gives 250.
		final float buttonX = (stage.width() - 300) / 2;

		Button startButton = new TextButton(Ge.translate("main.StartGame"), HudAssets.textButttonLightStyle);
		startButton.color.set(1, .8f, .3f, 1);
		startButton.width = 300;
		startButton.height = 60;
		startButton.x = stage.width();
		startButton.y = logo.y - startButton.height;
		startButton.action(MoveTo.$(buttonX, startButton.y, .1f));
		startButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if (C.settings.firstTimePlaying) {
					C.game.setScreen(new IntroScreen(new LevelChooserScreen()));
				}
				else {
					C.game.setScreen(new LevelChooserScreen());
				}
			}
		});

		Button joinButton = new TextButton(Ge.translate("main.JoinGame"), HudAssets.textButttonLightStyle);
		joinButton.color.set(1, .8f, .3f, 1);
		joinButton.width = 300;
		joinButton.height = 60;
		joinButton.x = stage.width();
		joinButton.y = startButton.y - joinButton.height - 13;
		joinButton.action(MoveTo.$(buttonX, joinButton.y, .15f));
		joinButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				C.game.setScreen(new JoinGameScreen());
			}
		});

		Button helpButton = new TextButton(Ge.translate("main.OnlineHelp"), HudAssets.textButttonStyle);
		helpButton.width = 300;
		helpButton.height = 60;
		helpButton.x = (stage.width() - helpButton.width) / 2;
		helpButton.y = joinButton.y - helpButton.height - 13;
		helpButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				C.events.onOpenHelp();
			}
		});

		Button highscoresButton = new TextButton(
			(C.comprado()) ? Ge.translate("main.Highscores") : Ge.translate("main.Upgrade"), HudAssets.textButttonStyle);
		highscoresButton.width = 300;
		highscoresButton.height = 60;
		highscoresButton.x = stage.width();
		highscoresButton.y = joinButton.y - highscoresButton.height - 13;
		highscoresButton.action(MoveTo.$(buttonX, highscoresButton.y, .2f));
		highscoresButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if (C.comprado()) {
					C.game.setScreen(new HighScoreScreen());
				}
				else {
					C.events.onUpgrade(new Runnable() {
						@Override
						public void run() {
							// A new MainScreen is built so the button label is recomputed.
							C.game.setScreen(new MainScreen());
						}
					});
				}
			}
		});

		Button contributeButton = new TextButton(Ge.translate("main.Contribute"), HudAssets.textButttonStyle);
		contributeButton.width = 300;
		contributeButton.height = 60;
		contributeButton.x = stage.width();
		contributeButton.y = helpButton.y - contributeButton.height - 13;
		contributeButton.action(MoveTo.$(buttonX, contributeButton.y, .25f));
		contributeButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				C.events.onOpenContribute();
			}
		});

		Button feedbackButton = new Button(HudAssets.buttonFeedback);
		// Starts fully transparent and fades in over 1.5 seconds.
		feedbackButton.color.a = 0;
		feedbackButton.action(FadeIn.$(1.5f));
		feedbackButton.x = 20;
		feedbackButton.y = 20;
		feedbackButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				C.events.onOpenHelp();
			}
		});

		Button siteButton = new Button(HudAssets.buttonRenrevex);
		siteButton.color.a = 0;
		siteButton.action(FadeIn.$(1.5f));
		siteButton.x = stage.width() - siteButton.width - 20;
		siteButton.y = 20;
		siteButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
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
		// Each time the screen is shown, the logo restarts above the top and slides to the same
		// resting y the constructor set.
		logo.y = stage.height();
		logo.action(MoveTo.$(logo.x, stage.height() - logo.height + 20, .25f));

		Gdx.input.setInputProcessor(stage);
	}

	@Override
	protected void back() {
		Gdx.app.exit();
	}

	@Override
	public void render(float dt) {
		// Frame time is capped at .02 s, so one long frame advances the move and fade actions by
		// at most that much. For example, .1 becomes .02.
		super.render((dt > .02) ? .02f : dt);
	}

	@Override
	public void keyUp(int keycode) {
		// Either of these keycodes opens the options.
		if (keycode == 131 || keycode == 82) {
			C.options();
		}
	}
}
