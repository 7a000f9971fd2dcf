/*
 * Shows a centered panel with a ten-row high-score table, a nickname field with a submit button,
 * and a back button to the main menu. Each show, and each accepted submit, calls loadAndSubmit,
 * which blanks the rows, hides the trophies and hands a callback to C.scoreManager. The callback
 * only stores the returned list in scores and sets updateRanking. render checks that flag every
 * frame and calls updateRanking, which consumes the list into the rows, so scores and the flag are
 * the state passed from the callback to the drawing code.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.ranking.Score;
import com.pridanix.client.util.Callback;
import com.pridanix.client.util.HudUtils;

import java.util.ArrayList;

public class HighScoreScreen extends BaseScreen {

	private final Group panel;
	private final Image bg;
	private final Group group;
	/**
	 * Number of rows. Row i sits at y = 30 * i inside group, so row 0 is the bottom row and row
	 * RANK - 1 the top one.
	 */
	private static final int RANK = 10;
	private static Label[] rankingLabels;
	/**
	 * Gold, silver and bronze sit in slots 0, 1 and 2. Each is fixed beside one of the three top
	 * rows, and only its visibility changes.
	 */
	private static Image[] rankingIcons;
	private final Label.LabelStyle rankingTopStyle;
	private final Label.LabelStyle rankingMyStyle;
	private final Label title;
	private final TextField nicknameField;
	protected ArrayList<Score> scores;
	/**
	 * Set by the score callback and cleared by updateRanking, so the rows are rebuilt once per
	 * result.
	 */
	private boolean updateRanking;

	public HighScoreScreen() {
		addBackground();

		panel = new Group();
		panel.setWidth(600);
		panel.setHeight(470);
		// Centers the 600 x 470 panel; on an 800 x 480 stage it lands at (100, 5).
		panel.setX((stage.getWidth() - panel.getWidth()) / 2);
		panel.setY((stage.getHeight() - panel.getHeight()) / 2);
		stage.addActor(panel);

		bg = new Image(HudAssets.skinButtonDown);
		bg.setWidth(panel.getWidth());
		bg.setHeight(panel.getHeight());
		panel.addActor(bg);

		Button backButton = HudUtils.textButton(Ge.translate("options.Back"),
				HudAssets.textButttonStyle);
		backButton.setX(panel.getWidth() - backButton.getWidth() - 20);
		backButton.setY(20);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				HighScoreScreen.this.back();
			}
		});
		panel.addActor(backButton);

		group = new Group();
		group.setWidth(panel.getWidth() - 30);
		group.setX(30);
		float currentY = 0;
		rankingLabels = new Label[RANK];
		rankingIcons = new Image[3];
		rankingTopStyle = new Label.LabelStyle(HudAssets.font, new Color(1f, .8f, .1f, 1f));
		rankingMyStyle = new Label.LabelStyle(HudAssets.font, new Color(1f, .6f, .0f, 1f));
		for (int i = 0; i < RANK; i++) {
			// Until a result arrives only the middle row (index 5) shows a placeholder;
			// loadAndSubmit later puts its loading text on the top row instead.
			final Label actor = new Label((i == RANK / 2) ? "Loading..." : "", HudAssets.labelLightStyle);
			actor.setHeight(30);
			actor.setWidth(group.getWidth() - 30);
			actor.setAlignment(Align.center);
			actor.setX(30);
			actor.setY(currentY);
			group.addActor(actor);
			currentY += 30;
			rankingLabels[i] = actor;
			// Rows 7, 8 and 9 get bronze, silver and gold icons at the same height, so gold sits
			// beside the top row, where the first score is written.
			if (i == RANK - 3) {
				rankingIcons[2] = new Image(HudAssets.iconTrophyBronze);
				rankingIcons[2].setY(actor.getY());
				group.addActor(rankingIcons[2]);
			} else if (i == RANK - 2) {
				rankingIcons[1] = new Image(HudAssets.iconTrophySilver);
				rankingIcons[1].setY(actor.getY());
				group.addActor(rankingIcons[1]);
			} else if (i == RANK - 1) {
				rankingIcons[0] = new Image(HudAssets.iconTrophyGold);
				rankingIcons[0].setY(actor.getY());
				group.addActor(rankingIcons[0]);
			}
		}
		// Ten rows of 30 pixels give a list 300 pixels tall, starting 40 pixels above the panel
		// bottom.
		group.setHeight(currentY);
		group.setY(40);
		// The rows only show scores; touches pass through them to the back button.
		group.setTouchable(Touchable.disabled);
		panel.addActor(group);

		// The title is formatted once, with the score the score manager holds when the screen is
		// built.
		title = new Label(Ge.translate.format("ranking.Title", C.scoreManager.score), HudAssets.labelLightStyle);
		title.setX(30);
		title.setY(panel.getHeight() - 50);
		panel.addActor(title);

		nicknameField = new TextField(C.scoreManager.nickname, HudAssets.textFieldStyle);
		nicknameField.setWidth(250);
		nicknameField.setX(30);
		nicknameField.setY(panel.getHeight() - 120);
		panel.addActor(nicknameField);
		
		Button submitButton = HudUtils.textButton(Ge.translate("ranking.Submit"), HudAssets.textButttonStyle);
		submitButton.setX(nicknameField.getX() + nicknameField.getWidth() + 20);
		submitButton.setY(nicknameField.getY());
		submitButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (C.comprado()) {
					String nick = nicknameField.getText();
					// A nickname is sent only when it is non-blank and differs from the stored
					// one. Otherwise the field is reset to the stored name and nothing is loaded.
					if (nick != null && nick.trim().length() != 0 && !nick.equals(C.scoreManager.nickname)) {
						C.scoreManager.nickname = nick;
						loadAndSubmit(true);
					} else {
						nicknameField.setText(C.scoreManager.nickname);
					}
				} else {
					// When C.comprado() is false, the upgrade screen opens and is given a fresh
					// HighScoreScreen to return to.
					C.game.setScreen(new UpgradeScreen(new HighScoreScreen()));
				}
			}
		});
		panel.addActor(submitButton);
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
		loadAndSubmit(false);
	}

	private void loadAndSubmit(boolean submit) {
		// The list and the flag are reset before the request, so render leaves the cleared rows
		// alone until a callback sets the flag again.
		scores = new ArrayList<Score>();
		updateRanking = false;
		for (int i = 0; i < rankingLabels.length; i++) {
			rankingLabels[i].setStyle(HudAssets.labelLightStyle);
			if (i == RANK - 1) {
				rankingLabels[i].setText(Ge.translate("ranking.Loading"));
			} else {
				rankingLabels[i].setText(""); // clear
			}
		}
		rankingIcons[2].setVisible(false);
		rankingIcons[1].setVisible(false);
		rankingIcons[0].setVisible(false);
		C.scoreManager.loadAndSubmitScore(submit, new Callback<ArrayList<Score>>() {
			@Override
			public void complete(ArrayList<Score> result) {
				scores = result;
				updateRanking = true;
			}
		});
	}

	@Override
	public void render(float dt) {
		// Rows are rebuilt before super.render draws the stage, so new text appears in the same
		// frame.
		if (updateRanking) {
			updateRanking();
		}
		super.render(dt);
	}

	@Override
	protected void back() {
		C.backToMainMenu();
	}
	
	private void updateRanking() {
		updateRanking = false;
		// An empty result shows only the not-connected message, on the top row.
		int len = scores.size();
		if (len == 0) {
			for (int i = 0; i < rankingLabels.length; i++) {
				if (i == RANK - 1) {
					rankingLabels[i].setText(Ge.translate("ranking.NotConnected"));
				} else {
					rankingLabels[i].setText(""); // clear
				}
			}
			return;
		}
		// Fills from the top down: i = 0 writes index 9. Each step takes and removes the first
		// remaining score, so entries past the tenth stay unused, and rows left after the list
		// runs out show the empty text.
		for (int i = 0; i < RANK; i++) {
			int index = RANK - i - 1;
			if (scores.isEmpty()) {
				rankingLabels[index].setText(Ge.translate("ranking.Empty"));
			} else {
				Score entry = scores.remove(0);
				int position = entry.position;
				String rankText;
				// Positions 1 to 3 get the highlighted style and reveal the matching trophy; any
				// other position is shown as its number.
				if (position == 1) {
					rankText = Ge.translate("ranking.1st");
					rankingLabels[index].setStyle(rankingTopStyle);
					rankingIcons[0].setVisible(true);
				} else if (position == 2) {
					rankText = Ge.translate("ranking.2nd");
					rankingLabels[index].setStyle(rankingTopStyle);
					rankingIcons[1].setVisible(true);
				} else if (position == 3) {
					rankText = Ge.translate("ranking.3rd");
					rankingLabels[index].setStyle(rankingTopStyle);
					rankingIcons[2].setVisible(true);
				} else {
					rankText = "" + position;
					rankingLabels[index].setStyle(HudAssets.labelLightStyle);
				}
				// The requesting player's row overrides that style and gets a "> " prefix. A score
				// of 12.345 at position 4 reads "> 4 - name - 12.3", with one decimal.
				if (entry.resquestor) {
					rankingLabels[index].setStyle(rankingMyStyle);
					rankingLabels[index].setText("> " + rankText + " - " + entry.name + " - "
							+ String.format("%.1f", entry.score));
				} else {
					rankingLabels[index].setText(rankText + " - " + entry.name + " - "
							+ String.format("%.1f", entry.score));
				}
			}
			// Filled rows switch from the centered alignment of the placeholder to left alignment.
			rankingLabels[index].setAlignment(Align.left);
		}
	}
}
