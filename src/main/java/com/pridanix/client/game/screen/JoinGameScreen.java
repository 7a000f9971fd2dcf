/*
 * Lets the player join a game server. The left half holds a form for address, user and password
 * with join and back buttons, and the right half lists servers to pick from. The list merges
 * servers from C.discoveryClient, polled each second in render, with the synchronized onlineList,
 * which a background thread fills from C.webUrl every 30 seconds. Picking a server fills the
 * address field and stores its level in selected; joinGame checks that level, then validates the
 * fields, splits host and port, saves the settings and starts a session. show starts discovery and
 * hide stops it.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.ServerInfo;
import com.pridanix.DnaMap;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.ranking.Renrevex;
import com.pridanix.client.ranking.Response;
import com.pridanix.client.util.HudUtils;
import com.pridanix.types.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinGameScreen extends BaseScreen {

	private final TextField hostField;
	private final TextField userField;
	private final TextField passwordField;
	private final Label buyLabel;
	private final Label searchingLabel;
	private final Group serversGroup;
	private final ScrollPane windowScroller;
	/**
	 * Level of the last picked server, or null once the address is typed by hand.
	 */
	private Level selected;
	/**
	 * Seconds since the last discovery poll.
	 */
	private float timer;
	/**
	 * Written by the fetch thread and read by the render thread, hence the synchronized wrapper.
	 */
	private final List<ServerInfo> onlineList = Collections.synchronizedList(new ArrayList<ServerInfo>());
	private float onlineTimer;

	public JoinGameScreen() {
		addBackground();

		Image bg = new Image(HudAssets.skinWindow);
		bg.setWidth(stage.getWidth() / 2);
		bg.setHeight(stage.getHeight());
		bg.setX(-bg.getWidth());
		// The background and the form slide in from the left over 0.1 seconds.
		bg.addAction(Actions.moveTo(0, 0, 0.1f));
		stage.addActor(bg);

		Group joinGroup = new Group();
		// The form is taller than its scroller, so it scrolls: on a 480 pixel stage it is 536 tall
		// inside a 400 pixel pane.
		joinGroup.setHeight(stage.getHeight() * 1.2f - 20 - 20);
		joinGroup.setX(20);
		joinGroup.setY(20);
		joinGroup.setWidth(stage.getWidth() / 2 - 20 - 20);
		ScrollPane joinScroller = new ScrollPane(joinGroup);
		joinScroller.setY(20);
		joinScroller.setWidth(joinGroup.getWidth());
		joinScroller.setHeight(bg.getHeight() - 20 - 20 - 40);
		joinScroller.setX(-joinScroller.getWidth());
		joinScroller.addAction(Actions.moveTo(20, 20, 0.1f));
		stage.addActor(joinScroller);

		Label joinLabel = new Label(Ge.translate("join.JoinGame"), HudAssets.labelLightStyle);
		joinLabel.setX(20);
		joinLabel.setY(stage.getHeight() - joinLabel.getPrefHeight() - 10);

		Label hostLabel = new Label(Ge.translate("join.Address"), HudAssets.labelLightStyle);
		// Labels and fields are stacked downward from here, each placed about 10 pixels below the
		// one above it.
		hostLabel.setY(joinGroup.getHeight() - hostLabel.getPrefHeight());
		joinGroup.addActor(hostLabel);

		hostField = new TextField(C.settings.host, HudAssets.textFieldStyle);
		hostField.setY(hostLabel.getY() - hostField.getHeight() - 10);
		hostField.setWidth(joinGroup.getWidth());
		hostField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char character) {
				// Typing in the address drops any picked server, so its buy notice hides and
				// joinGame no longer checks its level.
				if (selected != null) {
					select(null, null);
				}
			}
		});
		joinGroup.addActor(hostField);

		String usernameText;
		// An empty stored username, like an empty password below, picks a different label text.
		if ("".equals(C.settings.username)) {
			usernameText = Ge.translate("join.UserEmpty");
		} else {
			usernameText = Ge.translate("join.User");
		}

		Label userLabel = new Label(usernameText, HudAssets.labelLightStyle);
		userLabel.setY(hostField.getY() - userLabel.getPrefHeight() - 10);
		joinGroup.addActor(userLabel);

		userField = new TextField(C.settings.username, HudAssets.textFieldStyle);
		userField.setY(userLabel.getY() - userField.getPrefHeight() - 10);
		userField.setWidth(hostField.getWidth());
		joinGroup.addActor(userField);

		String passwordText;
		if ("".equals(C.settings.password)) {
			passwordText = Ge.translate("join.PasswordEmpty");
		} else {
			passwordText = Ge.translate("join.Password");
		}

		Label passwordLabel = new Label(passwordText, HudAssets.labelLightStyle);
		passwordLabel.setY(userField.getY() - passwordLabel.getPrefHeight() - 10);
		joinGroup.addActor(passwordLabel);

		passwordField = new TextField("", HudAssets.textFieldStyle);
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);
		passwordField.setText(C.settings.password);
		passwordField.setY(passwordLabel.getY() - passwordField.getPrefHeight() - 10);
		passwordField.setWidth(hostField.getWidth());
		joinGroup.addActor(passwordField);

		buyLabel = new Label(Ge.translate("join.Buy"), HudAssets.labelLightStyle);
		buyLabel.setY(passwordField.getY() - buyLabel.getPrefHeight() - 2);
		// select shows this only for a level that is not free while C.comprado() is false.
		buyLabel.setVisible(false);
		joinGroup.addActor(buyLabel);

		Button joinButton = HudUtils.textButton(Ge.translate("join.Join"), HudAssets.textButttonStyle);
		joinButton.getColor().set(HudUtils.OK_COLOR);
		joinButton.setY(buyLabel.getY() - joinButton.getHeight() - 10);
		joinButton.setX(joinGroup.getWidth() - joinButton.getWidth());
		joinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				joinGame();
			}
		});
		joinGroup.addActor(joinButton);

		Button backButton = HudUtils.textButton(Ge.translate("join.Back"), HudAssets.textButttonStyle);
		backButton.setY(joinButton.getY());
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		joinGroup.addActor(backButton);

		Group listGroup = new Group();
		listGroup.setHeight(stage.getHeight());
		listGroup.setWidth((stage.getWidth() / 2) - 10 - 10);
		listGroup.setX(stage.getWidth() / 2 + 10);
		stage.addActor(listGroup);

		Label listLabel = new Label(Ge.translate("join.ServerList"), HudAssets.labelLightStyle);
		listLabel.setY(listGroup.getHeight() - listLabel.getPrefHeight() - 10);
		listGroup.addActor(listLabel);

		serversGroup = new Group();
		windowScroller = new ScrollPane(serversGroup);
		windowScroller.setWidth(listGroup.getWidth());
		windowScroller.setHeight(listLabel.getY() - 10);
		listGroup.addActor(windowScroller);

		searchingLabel = new Label(Ge.translate("join.Searching"), HudAssets.labelLightStyle);
		showLoadingList();
		// makes the first online fetch happen on the next frame
		onlineTimer = 29;

		// Added last, so it is drawn above the sliding background.
		stage.addActor(joinLabel);
	}

	@Override
	protected void back() {
		C.backToMainMenu();
	}

	/**
	 * Returns the trimmed text. A null or blank field is tinted red and throws; a valid one has
	 * its tint reset to white.
	 */
	private String validate(TextField field) throws Exception {
		if (field.getText() == null) {
			field.getColor().set(Color.RED);
			throw new Exception("Field cannot be null");
		}
		String value = field.getText().trim();
		if (value.length() == 0) {
			field.getColor().set(Color.RED);
			throw new Exception("Field cannot be empty");
		}
		field.getColor().set(Color.WHITE);
		return value;
	}

	protected void joinGame() {
		// A picked level that is not free, while C.comprado() is false, leads to the upgrade
		// screen, which gets a fresh JoinGameScreen to return to.
		if (selected != null && !selected.free && !C.comprado()) {
			C.stopDiscovery();
			C.game.setScreen(new UpgradeScreen(new JoinGameScreen()));
		} else {
			try {
				// Validation stops at the first bad field, so settings before it are already
				// overwritten and later fields keep their old tint.
				C.settings.host = validate(hostField);
				C.settings.username = validate(userField);
				C.settings.password = validate(passwordField);
			} catch (Exception e) {
				Ge.log.e(e.getMessage());
				return;
			}
			String address = C.settings.host;
			int port = Constants.DEFAULT_PORT;
			// "myhost:7000" splits into host "myhost" and port 7000. If the part after the colon
			// is not a number, or is missing as in "myhost:", the default port is used and both
			// the host setting and the field are cut to "myhost". Anything after a second colon is
			// ignored.
			if (address.contains(":")) {
				String[] tmp = address.split(":");
				address = tmp[0];
				try {
					port = Integer.parseInt(tmp[1]);
				} catch (Exception e) {
					C.settings.host = address;
					port = Constants.DEFAULT_PORT;
					hostField.setText(address);
				}
			}
			// Saving comes after the port check, so a cut-down host is what gets stored.
			C.settings.save();
			DnaMap.init(false, "data");
			C.startSession(address, port, C.settings.username, C.settings.password);
		}
	}

	private void showLoadingList() {
		// Shows only the searching label, at the top of a group as tall as the scroll pane.
		serversGroup.clearChildren();
		serversGroup.setHeight(windowScroller.getHeight());
		serversGroup.addActor(searchingLabel);
		searchingLabel.setY(serversGroup.getHeight() - searchingLabel.getPrefHeight() - 10);
	}

	public void updateServerList(ArrayList<ServerInfo> servers) {
		// Appends the online servers to the caller's list, so the list passed in is changed.
		servers.addAll(onlineList);
		if (servers.isEmpty()) {
			showLoadingList();
		} else {
			serversGroup.clearChildren();
			float h = windowScroller.getHeight();
			// Each entry adds 90 pixels, but the group is never shorter than the pane, so entries
			// start at its top.
			serversGroup.setHeight(servers.size() * 90);
			serversGroup.setWidth(windowScroller.getWidth());
			if (serversGroup.getHeight() < h) {
				serversGroup.setHeight(h);
			}
			float cy = 90;
			for (final ServerInfo server : servers) {
				Level level = C.levelManager.get(server.level);
				if (level == null) {
					level = new Level(server.level, server.level, 0, 0, 1);
					level.free = true;
				}

				final Level levelFinal = level;

				Button button = new Button(new NinePatchDrawable(HudAssets.skinButtonUp), new NinePatchDrawable(HudAssets.skinButtonDown));
				button.setHeight(90);
				button.setWidth(serversGroup.getWidth());
				button.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						JoinGameScreen.this.select(levelFinal, server);
					}
				});

				Label serverNameLabel = new Label(level.name, HudAssets.labelLightStyle);
				serverNameLabel.setX(20);
				serverNameLabel.setY(button.getHeight() - serverNameLabel.getPrefHeight() - 10);
				button.addActor(serverNameLabel);

				Label serverAddressLabel = new Label(server.address, HudAssets.labelLightStyle);
				serverAddressLabel.setX(serverNameLabel.getX());
				serverAddressLabel.setY(serverNameLabel.getY() - serverAddressLabel.getPrefHeight() - 10);
				button.addActor(serverAddressLabel);

				// Buttons go down from the top, 100 pixels apart: with three servers in a 400
				// pixel pane they sit at y 310, 210 and 110.
				button.setY(serversGroup.getHeight() - cy);
				cy += 100;
				serversGroup.addActor(button);
			}
		}
	}

	protected void select(Level level, ServerInfo server) {
		selected = level;
		if (level != null && server != null) {
			// The buy notice shows only for a level that is neither free nor covered by
			// C.comprado(). In both cases the server address replaces the host text.
			if (C.comprado() || level.free) {
				buyLabel.setVisible(false);
			} else {
				buyLabel.setVisible(true);
			}
			hostField.setText(server.address);
		} else {
			buyLabel.setVisible(false);
		}
	}

	@Override
	public void render(float dt) {
		if (C.discoveryClient != null) {
			timer += dt;
			// Discovery results are polled about once per second, and only while a discovery
			// client exists.
			if (timer > 1.0f) {
				timer = 0;
				updateServerList(C.discoveryClient.getServers());
			}
		}
		onlineTimer += dt;
		if (onlineTimer > 30) {
			onlineTimer = 0;
			(new Thread() {
				@Override
				public void run() {
					// Each array element must have name and address strings. A failed request
					// leaves list empty and an exception keeps only the servers parsed before it;
					// either list still replaces onlineList, dropping earlier online entries.
					ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
					try {
						Response response = Renrevex.get(C.webUrl + "/servers.json");
						if (response.status == Response.SUCCCESS) {
							JSONArray data = new JSONArray(response.response);
							for (int i = 0; i < data.length(); i++) {
								JSONObject server = data.getJSONObject(i);
								ServerInfo info = new ServerInfo(server.getString("name"), server.getString("address"));
								list.add(info);
							}
						} else {
							Ge.log.v("Unable to connect to servers");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Replaced whole, so the render thread never copies a list being filled.
					synchronized (onlineList) {
						onlineList.clear();
						onlineList.addAll(list);
					}
				}
			}).start();
		}
		super.render(dt);
	}
	
	@Override
	public void hide() {
		C.stopDiscovery();
		// Closes the on-screen keyboard that a text field may have opened.
		hostField.getOnscreenKeyboard().show(false);
		super.hide();
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
		// Pairs with hide, which stops discovery.
		C.startDiscovery();
	}

	@Override
	public void keyUp(int keycode) {
		// Escape opens the options through C.options() instead of leaving through back.
		if (keycode == Keys.ESCAPE) {
			C.options();
		}
	}
}
