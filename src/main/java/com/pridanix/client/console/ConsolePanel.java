/*
 * The panel is a black background at 60% opacity with an input line along the bottom and a log
 * label filling the space above it. Pressing enter clears the input and runs the text through
 * execute. After that, act rebuilds the label only when the console reports a change.
 */
package com.pridanix.client.console;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.renrevex.ge.command.CommandException;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Debug console over the game: shows the lines of C.console and runs the typed line through
 * Ge.commander on enter.
 */
public class ConsolePanel extends Group {

	private final Label logLabel;
	private final TextField input;

	public ConsolePanel(float width, float height) {
		setSize(width, height);

		Image bg = new Image(HudAssets.white);
		bg.setSize(width, height);
		bg.getColor().set(0, 0, 0, .6f);
		addActor(bg);

		input = new TextField("", HudAssets.textFieldStyle);
		input.setWidth(width - 20);
		input.setPosition(10, 10);
		input.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				// A carriage return and a line feed both end the line. The field is cleared before
				// the line runs, so the input is empty again even when the command fails.
				if (c == '\r' || c == '\n') {
					String line = textField.getText();
					textField.setText("");
					execute(line);
				}
			}
		});
		addActor(input);

		logLabel = new Label("", HudAssets.labelSmallLightStyle);
		logLabel.setAlignment(Align.bottomLeft);
		// The label starts 10 px above the input and ends 10 px below the panel top. For example,
		// with a height of 300 and an input of height 30 at y 10, the label sits at y 50 with a
		// height of 240.
		logLabel.setPosition(10, input.getY() + input.getHeight() + 10);
		logLabel.setSize(width - 20, height - logLabel.getY() - 10);
		addActor(logLabel);
	}

	/**
	 * The line is logged with "> " in front so it appears before its output. A CommandException is
	 * logged as its message instead of being thrown on.
	 */
	private void execute(String line) {
		Ge.log.s("> " + line);
		try {
			Ge.commander.execute(line);
		} catch (CommandException e) {
			Ge.log.s(e.getMessage());
		}
	}

	/**
	 * Typing goes to the input line as soon as the panel is shown.
	 */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			stage.setKeyboardFocus(input);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The changed flag is cleared before the rebuild, so the text is only built again after
		// the next change. Every line ends with a newline.
		if (C.console != null && C.console.changed) {
			C.console.changed = false;
			StringBuilder text = new StringBuilder();
			for (String line : C.console.log) {
				text.append(line).append('\n');
			}
			logLabel.setText(text);
		}
	}
}
