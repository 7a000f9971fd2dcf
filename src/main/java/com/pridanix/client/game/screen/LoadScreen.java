/*
 * Shows progress while assets are created, the session connects and terrain loads, then hands over
 * to the game screen. For the first ten frames render only draws. After that, each frame calls
 * load, which sets per-stage progress values from global state, then draw, which picks a status
 * message. Once assets, connection and vision all reach 1, draw runs a two-second prepare phase
 * before switching screens. Every progress value is reset to .5 at the start of each frame, so
 * only what load and draw write that frame counts, and 1 means done.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.LoadingListener;
import com.pridanix.types.Constants;

public class LoadScreen extends BaseScreen {
	private String assetsMsg;

	private String connectingMsg;

	private String terrainMsg;

	private String lastLoadingMsg;

	private String startingMsg;

	private int lastTerrainProgress;

	/**
	 * Seconds of the final prepare phase, counted down by frame time in draw once the other three
	 * stages reach 1.
	 */
	private float startTimer = 2;

	private float loadingConnection;

	private float loadingAssets;

	private float loadingVision;

	private float loadingStarting;

	/**
	 * Each listener reads its progress field on every query, so the icons follow the values
	 * written during the current frame.
	 */
	private final LoadingIcon[] loadingIcons = {
		new LoadingIcon(HudAssets.iconLoadingAssets, new LoadingListener() {

			@Override
			public float progress() {
				return loadingAssets;
			}
		}),
		new LoadingIcon(HudAssets.iconLoadingConnecting, new LoadingListener() {

			@Override
			public float progress() {
				return loadingConnection;
			}
		}),
		new LoadingIcon(HudAssets.iconLoadingTerrain, new LoadingListener() {

			@Override
			public float progress() {
				return loadingVision;
			}
		}),
		new LoadingIcon(HudAssets.iconLoadingStarting, new LoadingListener() {

			@Override
			public float progress() {
				return loadingStarting;
			}
		}),
	};

	private final Group loadingGroup = new Group();

	private final Label loadingLabel;

	private TextButton cancelLoadingButton;

	private boolean initialized;

	public boolean initializedAssets;

	private int firstFrames;

	public LoadScreen() {
		// Lays the icons in a row, each starting where the group's current width ends, plus a 10
		// pixel gap; the trailing gap is removed after the loop, so four 64 pixel icons give a
		// width of 4*74-10 = 286.
		for (LoadingIcon icon : loadingIcons) {
			icon.setX(loadingGroup.getWidth());
			loadingGroup.addActor(icon);
			loadingGroup.setWidth(loadingGroup.getWidth() + icon.getWidth() + 10);
			loadingGroup.setHeight(icon.getHeight());
		}
		loadingGroup.setWidth(loadingGroup.getWidth() - 10);

		loadingLabel = new Label("", HudAssets.labelLightStyle);
		// centered
		loadingLabel.setAlignment(Align.center);
		loadingLabel.setY(-40);
		loadingGroup.addActor(loadingLabel);

		cancelLoadingButton = HudUtils.textButton(Ge.translate("loading.Cancel"), HudAssets.textButttonStyle);
		cancelLoadingButton.setX((loadingGroup.getWidth() - cancelLoadingButton.getWidth()) / 2);
		cancelLoadingButton.setY(-150);
		cancelLoadingButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});

		loadingGroup.addActor(cancelLoadingButton);

		stage.addActor(loadingGroup);
		loadingGroup.setX((stage.getWidth() - loadingGroup.getWidth()) / 2);
		loadingGroup.setY((stage.getHeight() - loadingGroup.getHeight()) / 2);
		// Shifting the label left by the group's x and giving it the stage width puts its centered
		// text in the middle of the screen rather than of the icon row.
		loadingLabel.setX(-loadingGroup.getX());
		loadingLabel.setWidth(stage.getWidth());

		initialized = false;
		initializedAssets = false;
		// Frames drawn before loading starts, so the screen appears before asset creation in
		// initializeAssets runs.
		firstFrames = 10;
	}

	private void initializeAssets() {
		try {
			// Set before creating anything, so a failure below is not retried on the next frame;
			// both catch blocks leave for the main screen instead.
			initializedAssets = true;
			EntityAssets.create();
			TerrainAssets.create();
			C.updateQualityMode();
			C.session.resume();
		}
		catch (OutOfMemoryError e) {
			C.events.onDeviceError(Constants.ERROR_OUT_OF_MEMORY);
			C.game.setScreen(new MainScreen());
		}
		catch (GdxRuntimeException e) {
			C.game.setScreen(new MainScreen());
			C.events.onDeviceError(Constants.ERROR_LOADING_ASSETS);
		}
	}

	public void initialize() {
		initialized = true;
	}

	@Override
	public void render(float dt) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		loadingAssets = .5f;
		loadingConnection = .5f;
		loadingVision = .5f;
		loadingStarting = .5f;

		if (firstFrames > 0) {
			draw(dt);
			firstFrames--;
		}
		else {
			load(dt);
			if (C.session != null) {
				draw(dt);
			}
		}
	}

	private void load(float dt) {
		final float nearlyDone = .9f;
		if (!initializedAssets) {
			loadingAssets = 1;
			initializeAssets();
		}

		if (initializedAssets && EntityAssets.texture != null) {
			loadingAssets = 1;
			C.session.load(dt);
			// While the user id is -1 the connection icon shows nearly done; the first frame with
			// an id calls initialize and still shows .9, and only later frames report 1 and begin
			// checking vision.
			if (C.userId == -1) {
				loadingConnection = (loadingAssets != 1) ? .25f : nearlyDone;
			}
			else {
				if (!initialized) {
					initialize();
					loadingConnection = nearlyDone;
				}
				else {
					loadingConnection = 1f;

					if (C.vision == null) {
						loadingVision = 0.25f;
					}
					else {
						// Vision counts as done only when a player exists and the terrain is no
						// longer loading; with no vision object it stays at .25.
						if (C.player != null && !C.vision.isLoading) {
							loadingVision = 1f;
						}
						else {
							loadingVision = nearlyDone;
						}
					}
				}
			}
		}
		else {
			loadingAssets = 1;
		}
	}

	private void draw(float dt) {
		loadingMessages();
		String msg;
		// A session error replaces any stage message; otherwise the first stage below 1 wins,
		// checked as assets, connection, terrain, and the starting message shows once all three
		// are done.
		if (C.session.lastError == null) {
			msg = startingMsg;
			if (loadingAssets < 1) {
				msg = assetsMsg;
			}
			else if (loadingConnection < 1) {
				msg = connectingMsg;
			}
			else if (loadingVision < 1) {
				msg = terrainMsg;
			}
		}
		else {
			msg = C.session.lastError;
		}
		if (!msg.equals(lastLoadingMsg)) {
			lastLoadingMsg = msg;
			loadingLabel.setText(lastLoadingMsg);
		}

		if (loadingAssets < 1 || loadingConnection < 1 || loadingVision < 1) {
			loadingStarting = .25f;
		}
		else {
			// With dt near .016, the two-second timer lets gameScreen.prepare run for about 125
			// frames before onComplete switches screens.
			if (startTimer > 0) {
				startTimer -= dt;
				loadingStarting = 1;
				C.gameScreen.prepare(dt);
			}
			else {
				onComplete();
			}
		}

		stage.act(dt);
		stage.draw();
	}

	private void onComplete() {
		C.game.setScreen(C.gameScreen);
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	private void loadingMessages() {
		if (startingMsg == null) {
			startingMsg = Ge.translate("loading.Starting");
		}
		if (assetsMsg == null) {
			assetsMsg = Ge.translate("loading.Assets");
		}

		if (connectingMsg == null) {
			if (C.session.host == null) {
				connectingMsg = Ge.translate("loading.Loading");
			}
			else {
				connectingMsg = Ge.translate("loading.Connecting") + C.session.host + "...";
			}
		}

		// The terrain message is rebuilt whenever the vision's load percentage changes, so a
		// progress of 45 gives the terrain text followed by " (45%)"; with no vision it shows 0%.
		if (terrainMsg == null || C.vision != null && C.vision.terrainLoadProgress != lastTerrainProgress) {
			if (C.vision != null) {
				lastTerrainProgress = C.vision.terrainLoadProgress;
			}
			else {
				lastTerrainProgress = 0;
			}
			terrainMsg = Ge.translate("loading.Terrain") + " (" + lastTerrainProgress + "%)";
		}
		
	}

	@Override
	protected void back() {
		C.stopSession(false);
		C.backToMainMenu();

	}

}
