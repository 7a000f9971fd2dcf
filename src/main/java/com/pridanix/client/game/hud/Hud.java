package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.api.Identifiable;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.LevelStats;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.InputActions;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.LabelAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.action.SwitchAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.action.ViewAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.ranking.Renrevex;
import com.pridanix.client.ranking.Response;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.types.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Hud implements InputProcessor {

	/**
	 * Shared static actions used by every Hud instance and its listeners.
	 */
	public static final ViewAction VIEW = new ViewAction();
	public static final TransferAction PICK = new TransferAction();
	public static final RotateAction ROTATE = new RotateAction();
	public static final SwitchAction SWITCH = new SwitchAction();

	public static final PlayerAction RECIPES = new RecipesAction();
	public static final PlayerAction LABEL = new LabelAction();
	public static final PlayerAction EQUIP_RIGHT_HAND = new EquipAction((byte) 16);
	public static final PlayerAction STRIP = new EquipAction((byte) 0);

	protected static final int STATE_NONE = 0;
	protected static final int STATE_ACTIONS = 1;
	protected static final int STATE_INVENTORY = 2;
	protected static final int STATE_CRAFT = 4;

	Vector2 out = new Vector2();

	private static final Vector3 tempV3 = new Vector3();

	private LevelStats pendingStats;

	protected final Stage stage;
	public final Camera camera;
	public final InputActions inputActions;

	private float aspectX, aspectY;
	private boolean pinching;
	private float pinchDistance;
	private float pinchInitialValue;
	private float pinchingTime;
	private final Vector2 cameraOffset;
	protected InventoryButton selectedItem;

	private final LabelWindow labelWindow;

	private boolean longPressAllowed = true;
	private boolean longPress;
	private float longPressTime;
	private float firstFrames;

	private final Vector2 mousePos = new Vector2();

	public boolean refresh = true;
	protected boolean requestedStats;

	public Actor highlighted;

	private float achievementTimer;

	public Helper helper;

	private float highlightFxTime;
	protected RecipeHolder selectedRecipe;
	protected String motd;
	private MOTDWindow motdPanel;

	private final Vector2 shakePos = new Vector2(0, 0);
	private float shakeTimer;

	private float localWaveState;
	private float waveCounterTimer;
	private float pendingStatsTimer;
	private float constantMoveTime;
	private float fpsTimer;

	private Label fpsLabel;

	private ConsolePanel consolePanel;
	private ArrayList<CraftButton> craftButtons;
	private Group labelGroup;
	protected DropPanel hudLayer;
	private Image dragIconImage;
	private Label dragIconLabel;
	private Group dragIcon;
	public Draggable dragging;
	private final DraggingItem draggingItem;
	private final PlayerStatsButton statsButton;
	private EquipSlotButton handButton;
	private EquippedItemButton equippedButton;
	private BackPackButton backPackButton;
	private Button craftButton;
	public MapPanel mapPanel;
	public final MiniMap miniMap;
	private float paddingRight;
	public final InventoryWindow inventoryPlayer;
	private Group craftHud;
	public Window craftWindow;
	private CharWindow charWindow;
	public final InventoryWindow inventorySelected;
	public ChatPanel chatPanel;
	public final ActionsPanel actionWindow;
	private LevelStatsPanel levelStatsPanel;
	private Button objectivesButton;
	private float objectivesMargin;
	private Group waveCounterGroup;
	private Image waveCounterIcon;
	private Label waveCounterLabel;
	private AchievementPanel achievementPanel;
	private Button achievementsButton;
	private Image blood;
	private Group messageGroup;
	private Image messageGroupBg;
	private Label messageLabel;
	private boolean canDrop;
	private Entity focused;
	private float dragFxTime;
	private float dragOffsetY;

	public Hud(Stage stage, Camera camera) {
		this.stage = stage;
		this.camera = camera;
		// Screen-to-stage ratios are computed once here. For example, a stage 800 wide on a
		// 1600-pixel screen gives 0.5.
		this.aspectX = stage.width() / Gdx.graphics.getWidth();
		this.aspectY = stage.height() / Gdx.graphics.getHeight();
		this.cameraOffset = new Vector2();

		this.inputActions = new InputActions(this, camera);
		// For the first second of update time, the camera snaps to the focused entity instead of
		// easing.
		this.firstFrames = 1;
		this.refresh = true;

		this.labelWindow = new LabelWindow(this);
		this.consolePanel = new ConsolePanel(stage.width(), stage.height());

		this.craftButtons = new ArrayList<CraftButton>();

		// labels
		labelGroup = new Group();
		labelGroup.width = stage.width();
		labelGroup.height = stage.height();
		stage.addActor(labelGroup);

		// hud
		float btsz = 80;
		hudLayer = new DropPanel(this);
		hudLayer.width = stage.width();
		hudLayer.height = stage.height();

		dragIconImage = new Image();
		dragIconLabel = new Label("", HudAssets.labelLightStyle);
		dragIconLabel.setAlignment(1);
		dragIcon = new Group();
		dragIcon.addActor(dragIconImage);
		dragIcon.addActor(dragIconLabel);
		draggingItem = new DraggingItem();

		// controls buttons
		float x = hudLayer.width - btsz - 10;
		statsButton = new PlayerStatsButton();
		statsButton.width = btsz;
		statsButton.height = btsz;
		statsButton.x = x;
		statsButton.y = 5;
		statsButton.setClickListener(new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				if (charWindow.isVisible()) {
					charWindow.hide();
				} else
					showChar();
			}
		});
		hudLayer.addActor(statsButton);

		handButton = new EquipSlotButton(16, HudAssets.buttonHand);
		handButton.width = btsz;
		handButton.height = btsz;
		handButton.x = x;
		handButton.y = statsButton.y + statsButton.height + 5;
		hudLayer.addActor(handButton);

		equippedButton = new EquippedItemButton(this);
		equippedButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if (equippedButton.item != null) {
					Dna dna = equippedButton.item.dna;
					if (dna.container != null && dna.container.stash) {
						Sounds.playClick();
						VIEW.execute(equippedButton.item);
					}
				}
			}
		});

		backPackButton = new BackPackButton(HudAssets.buttonBackpack);
		backPackButton.width = btsz;
		backPackButton.height = btsz;
		backPackButton.x = x;
		backPackButton.y = handButton.y + handButton.height + 5;
		backPackButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if (inventoryPlayer.isVisible()) {
					inventoryPlayer.hide();
					if (C.viewing == equippedButton.item) inventorySelected.hide();
					refresh = true;
				} else {
					helperOff((byte) 1, null);
					showContainer(C.player);
					VIEW.execute(C.player);
				}
			}
		});
		hudLayer.addActor(backPackButton);

		craftButton = new Button(HudAssets.buttonCraft);
		craftButton.width = btsz;
		craftButton.height = btsz;
		craftButton.x = x;
		craftButton.y = backPackButton.y + backPackButton.height + 5;
		craftButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if (craftWindow.isVisible()) {
					craftWindow.hide();
					refresh = true;
				} else {
					helperOff((byte) 2, null);
					hideActions();
					inventorySelected.hide();
					C.crafterSelected = C.player;
					RECIPES.execute(C.player);
				}
			}
		});
		hudLayer.addActor(craftButton);

		this.mapPanel = new MapPanel(this);
		this.mapPanel.visible = false;
		this.miniMap = new MiniMap(this);
		hudLayer.addActor(miniMap);

		// Must match the button column: btsz 80 plus the 10 margin used for x.
		paddingRight = 80 + 10;

		// inventories
		float wWidth = (stage.width() - paddingRight) / 2f;
		if (wWidth > 240) wWidth = 240;

		inventoryPlayer = new InventoryWindow(this, wWidth, stage.height() - 20);
		inventoryPlayer.setColor(.9375f, .703125f, .1953125f);
		inventoryPlayer.x = stage.width() - inventoryPlayer.width - paddingRight;
		inventoryPlayer.y = 10;
		inventoryPlayer.resetTargetPosition();
		hudLayer.addActor(inventoryPlayer);
		inventoryPlayer.hide();

		inventoryPlayer.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				// Order matters: moving into an open stash wins, then equipping to the hand, then
				// dropping on the stats button. An empty slot does nothing.
				Entity firstEntity = ib.getFirstEntity();
				if (firstEntity == null) return;

				inventoryPlayer.focused = C.player;

				if (inventorySelected.isVisible() && isStash(inventorySelected.focused)) {
					TransferAction stashAction = new TransferAction((Entity) ib.slot.inventory.owner, ib.slot.slot, inventorySelected.focused, -1);
					stashAction.execute(ib.getFirstEntity());
				} else if ((firstEntity.dna.equip & 16) == 16) {
					handButton.dropped(ib);
				} else if (Action.match(firstEntity.dnaState.dna.actions, 32)) {
					statsButton.dropped(ib);
				}
			}

			private boolean isStash(Entity entity) {
				return entity != null && entity.dna != null && entity.dna.container != null && entity.dna.container.stash;
			}
		};

		craftHud = new Group();

		craftWindow = new Window(this, 300, stage.height() - 20);
		craftWindow.setColor(.35f, .55f, .75f);
		craftWindow.x = stage.width() - craftWindow.width - paddingRight;
		craftWindow.y = inventoryPlayer.ty;
		craftWindow.contents(craftHud);
		craftWindow.resetTargetPosition();
		craftWindow.hide();
		hudLayer.addActor(craftWindow);

		charWindow = new CharWindow(this, wWidth, stage.height() - 20);
		charWindow.setColor(inventoryPlayer.color);
		charWindow.x = stage.width() - charWindow.width - paddingRight;
		charWindow.y = inventoryPlayer.y;
		charWindow.resetTargetPosition();
		charWindow.hide();
		hudLayer.addActor(charWindow);

		inventorySelected = new InventoryWindow(this, wWidth, stage.height() - 20);
		inventorySelected.setColor(.5f, .7f, .4f);
		inventorySelected.x = 0;
		inventorySelected.y = 10;
		inventorySelected.resetTargetPosition();
		inventorySelected.hide();
		hudLayer.addActor(inventorySelected);

		inventorySelected.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				PICK.execute(ib.getFirstEntity());
			}
		};

		chatPanel = new ChatPanel(this);
		chatPanel.x = 0;
		chatPanel.y = stage.height() - chatPanel.height;
		hudLayer.addActor(chatPanel);

		actionWindow = new ActionsPanel(this, wWidth, 80);
		actionWindow.x = 0;
		actionWindow.y = stage.height() - actionWindow.height;

		levelStatsPanel = new LevelStatsPanel(this, stage.width() * .7f, stage.height() * .9f);
		levelStatsPanel.x = (stage.width() - levelStatsPanel.width) / 2f;
		levelStatsPanel.y = (stage.height() - levelStatsPanel.height) / 2f;

		objectivesButton = new Button(HudAssets.iconObjective, HudAssets.iconObjective, HudAssets.iconObjective);
		objectivesButton.setClickListener(new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				// If stats arrived unrequested, they are shown now. Otherwise a request is sent
				// and showLevelStats displays the reply. The button stays disabled until
				// hideLevelStats re-enables it.
				if (pendingStats != null) {
					levelStatsPanel.show(pendingStats);
					pendingStats = null;
				} else {
					requestedStats = true;
					C.messenger.send(30, new Identifiable(C.playerId));
				}
				objectivesButton.touchable = false;
				objectivesButton.color.a = 1;
			}
		});
		objectivesButton.x = 5;
		objectivesButton.y = 5;
		// In online mode the objectives button is never added, so the wave counter starts at the
		// left edge.
		if (C.isOnlineMode()) {
			objectivesMargin = 0;
		} else {
			objectivesMargin = objectivesButton.x + objectivesButton.width + 10;
			hudLayer.addActor(objectivesButton);
		}

		waveCounterGroup = new Group();
		waveCounterGroup.x = objectivesButton.x + objectivesButton.width + 4;
		waveCounterGroup.y = 4;
		waveCounterIcon = new Image(HudAssets.iconWaveCounter);
		waveCounterLabel = new Label("", HudAssets.labelLightStyle);
		waveCounterLabel.x = waveCounterIcon.width + 4;
		waveCounterLabel.y = 25;
		waveCounterGroup.addActor(waveCounterIcon);
		waveCounterGroup.addActor(waveCounterLabel);
		waveCounterGroup.visible = false;
		hudLayer.addActor(waveCounterGroup);

		achievementPanel = new AchievementPanel();
		achievementPanel.x = 4;
		achievementPanel.y = 0;
		achievementPanel.visible = false;
		achievementsButton = new Button(HudAssets.iconAchievement);
		achievementsButton.setClickListener(achievementPanel);
		achievementsButton.x = objectivesButton.x + objectivesButton.width + 10;
		achievementsButton.y = 0;
		achievementsButton.visible = false;
		hudLayer.addActor(achievementsButton);

		blood = new Image(HudAssets.white);
		blood.width = stage.width();
		blood.height = stage.height() * 2;
		blood.color.set(.5f, 0, 0, 1);

		messageGroup = new Group();
		messageGroupBg = new Image(HudAssets.skinAchievements);
		messageGroupBg.color.a = .75f;
		messageLabel = new Label("", HudAssets.labelLightStyle);
		messageLabel.setAlignment(1);
		messageGroup.addActor(messageGroupBg);
		messageGroup.addActor(messageLabel);

		stage.addActor(hudLayer);
		stage.addActor(mapPanel);

		stage.addActor(levelStatsPanel);
		stage.addActor(achievementPanel);
	}

	public void showEquip(Entity item) {

		if (item == null) {
			if (equippedButton.parent != null) equippedButton.remove();
		} else {
			equippedButton.equip(item, C.context.getEntityIcon(item));
			equippedButton.width = 50;
			equippedButton.height = 50;
			equippedButton.x = handButton.x + 15;
			equippedButton.y = handButton.y + 20;

			if (equippedButton.parent == null) {
				hudLayer.addActor(equippedButton);
			}
		}
	}

	public void update(float dt) {

		if (refresh) refresh();

		boolean canMove = true;

		// After a pinch ends, pinchingTime counts down and blocks tap-to-move until it reaches
		// zero.
		if (pinchingTime > 0 && !pinching) {
			pinchingTime -= dt;
			canMove = false;
		}

		boolean isDropping = false;

		if (dragging != null) {

			// While the dragged item is over droppable world space, the drag icon is hidden and
			// the side windows fade and slide away so the world underneath stays visible.
			if (hudLayer.lastEntity != null && hudLayer.lastEntity.dropping) {
				isDropping = true;
			} else isDropping = false;

			canMove = false;

			if (isDropping) {
				dragIcon.visible = false;
			} else {

				dragIcon.visible = true;
				float s = 1.25f;
				dragFxTime += dt;
				// Pulses the scale between 1.05 and 1.45 with a 0.4 s period.
				s += MathUtils.sin(dragFxTime * MathUtils.PI * 5) * .2f;

				dragIcon.color.a = 0.9f;
				dragIcon.scaleX = s;
				dragIcon.scaleY = s;
				dragIcon.width = 50 * s;
				dragIcon.height = dragIcon.width;
				dragIcon.x = out.x - dragIcon.width / 2f;
				// Eases the icon up toward 20 units above the finger. It is reset to 0 when
				// nothing is dragged.
				dragOffsetY += (20 - dragOffsetY) * dt;
				dragIcon.y = out.y - dragIcon.height / 2f + dragOffsetY;

				dragIconImage.width = dragIcon.width;
				dragIconImage.height = dragIcon.height;

				// Holding still for over 0.5 s during a drag shows the amount. For craft buttons
				// this happens only when the recipe's actions match flag 2.
				if (longPressAllowed) if (!longPress) if (Gdx.input.isTouched()) {
					longPressTime += dt;
					if (longPressTime > .5f) {
						longPress = true;
						if (dragging instanceof InventoryButton) {
							InventoryButton ib = (InventoryButton) dragging;
							dragIconLabel.setText("" + ib.slot.items.size());
							dragIconLabel.y = dragIcon.height;
							dragIconLabel.visible = true;
							Sounds.playLongPress();
						} else if (dragging instanceof CraftButton) {
							CraftButton cb = (CraftButton) dragging;
							if (Action.match(cb.recipeHolder.dna.actions, 2)) {
								dragIconLabel.setText("" + cb.recipeHolder.amount);
								dragIconLabel.y = dragIcon.height;
								dragIconLabel.visible = true;
								Sounds.playLongPress();
							}
						}
					}
				}

			}
		} else dragOffsetY = 0;

		miniMap.update(dt);

		if (isDropping) {

			// Windows fade at 2.5 alpha per second down to a floor (0.15 craft, 0.2 inventory) and
			// slide right in proportion to their transparency. For example, alpha 0.2 and width
			// 240 moves the inventory 192 units right.
			if (craftWindow.visible) {
				if (craftWindow.color.a > .15f) {
					craftWindow.color.a -= 2.5f * dt;
					if (craftWindow.color.a < .15f) craftWindow.color.a = .15f;
					craftWindow.tx = stage.width() - craftWindow.width - paddingRight + craftWindow.width * (1 - craftWindow.color.a);
				}
			}

			if (inventoryPlayer.visible) {
				if (inventoryPlayer.color.a > .2f) {
					inventoryPlayer.color.a -= 2.5f * dt;
					if (inventoryPlayer.color.a < .2f) inventoryPlayer.color.a = .2f;
					if (craftWindow.isVisible()) {
						// With the craft window open, the inventory slides 1.75 times as far and
						// stays 5 units left of the craft window.
						inventoryPlayer.tx = stage.width() - inventoryPlayer.width - paddingRight + inventoryPlayer.width * (1 - inventoryPlayer.color.a) * 1.75f;
						inventoryPlayer.tx = inventoryPlayer.tx - craftWindow.width - 5;
					} else inventoryPlayer.tx = stage.width() - inventoryPlayer.width - paddingRight + inventoryPlayer.width * (1 - inventoryPlayer.color.a);

				}
			}
		} else {

			// Target positions are only recomputed while alpha is below 1. Once a window is opaque
			// again, refresh() owns its tx.
			if (craftWindow.color.a < 1) {
				craftWindow.color.a += 2.5f * dt;
				if (craftWindow.color.a > 1) craftWindow.color.a = 1;
				craftWindow.tx = stage.width() - craftWindow.width - paddingRight + craftWindow.width * (1 - craftWindow.color.a);
			}

			if (inventoryPlayer.color.a < 1) {
				inventoryPlayer.color.a += 2.5f * dt;
				if (inventoryPlayer.color.a > 1) inventoryPlayer.color.a = 1;

				if (craftWindow.isVisible()) {
					inventoryPlayer.tx = stage.width() - inventoryPlayer.width - paddingRight + inventoryPlayer.width * (1 - inventoryPlayer.color.a) * 1.75f;
					inventoryPlayer.tx = inventoryPlayer.tx - craftWindow.width - 5;
				} else inventoryPlayer.tx = stage.width() - inventoryPlayer.width - paddingRight + inventoryPlayer.width * (1 - inventoryPlayer.color.a);

			}
		}

		// Holding a touch on the world, with no HUD actor hit, re-issues a move once per second.
		// touchUp resets the timer.
		if (canMove) {
			if (Gdx.input.isTouched()) {
				if (stage.getLastTouchedChild() == null) {
					constantMoveTime += dt;
					if (constantMoveTime > 1) {
						constantMoveTime = 0;
						inputActions.move(Gdx.input.getX(), Gdx.input.getY());
					}
				}
			}
		}

		inputActions.showPendingActions();

		updateCamera(dt);
		updateWave(dt);
		updateAchievements(dt);
		updateLabels();

		if (highlighted != null) {
			highlightFxTime += dt;
			// Alpha oscillates between 0.2 and 1.0 twice per second.
			float s = .6f + (MathUtils.sin(highlightFxTime * MathUtils.PI * 4)) * .4f;
			highlighted.color.a = s;
		}

		if (C.environment.warning > 0) {
			C.environment.lowLifeEffectTime += dt;
			// Blue and green swing between 0 and 1, so the stats button flashes red 1.5 times per
			// second while warning is set.
			float c = .5f + (MathUtils.sin(C.environment.lowLifeEffectTime * MathUtils.PI * 3)) * .5f;
			statsButton.color.b = c;
			statsButton.color.g = c;
		} else {
			statsButton.color.b = 1;
			statsButton.color.g = 1;
		}

		// motd is filled by the thread started in showMessageOfTheDay. It is cleared here so the
		// window opens once per message.
		if (motd != null) {
			if (motdPanel == null) motdPanel = new MOTDWindow(this);
			motdPanel.setText(motd);
			motdPanel.show();
			motd = null;
		}

		if (pendingStats != null) {
			pendingStatsTimer += dt;
			float s = .6f + (MathUtils.sin(pendingStatsTimer * MathUtils.PI * 4)) * .4f;
			objectivesButton.color.a = s;
		}

		// fps
		if (C.debug) {
			if (fpsLabel == null) {
				fpsLabel = new Label("FPS: 0", HudAssets.labelLightStyle);
				fpsLabel.x = statsButton.x - 70;
				fpsLabel.y = 2;
				stage.addActor(fpsLabel);
			}

			fpsTimer += dt;
			if (fpsTimer > 1f) {
				fpsTimer = 0;
				fpsLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
			}
		}

	}

	private void updateCamera(float dt) {
		if (focused == null) return;

		if (firstFrames > 0) {
			firstFrames -= dt;
			C.cameraPosition.x = focused.pos.x + cameraOffset.x;
			C.cameraPosition.y = focused.pos.y + cameraOffset.y;
		} else {

			if (C.cameraShakeTimer > 0) {

				C.cameraShakeTimer -= dt;

				if (C.cameraShakeTimer <= 0) {
					shakePos.set(0, 0);
				} else {

					shakeTimer -= dt;

					if (shakeTimer <= 0) {
						if (shakePos.x == 0) {
							// A new shake offset is picked every 0.03 s, with amplitude
							// min(remaining time, 1) so the shake fades over its last second. The
							// first offset of a shake (x still 0) is a full diagonal step.
							shakePos.x = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1f);
							shakePos.y = (MathUtils.randomBoolean() ? 1 : -1) * Math.min(C.cameraShakeTimer, 1f);
						} else {
							shakePos.x = MathUtils.random(-.8f, .8f) * Math.min(C.cameraShakeTimer, 1f);
							shakePos.y = MathUtils.random(-.8f, .8f) * Math.min(C.cameraShakeTimer, 1f);
						}
						shakeTimer = .03f;
					}

					// The camera follows a little faster while shaking (gain 6) than normally
					// (gain 5).
					C.cameraPosition.x += (focused.pos.x + cameraOffset.x + shakePos.x - C.cameraPosition.x) * dt * 6f;
					C.cameraPosition.y += (focused.pos.y + cameraOffset.y + shakePos.y - C.cameraPosition.y) * dt * 6f;
				}
			} else {
				C.cameraPosition.x += (focused.pos.x + cameraOffset.x - C.cameraPosition.x) * dt * 5f;
				C.cameraPosition.y += (focused.pos.y + cameraOffset.y - C.cameraPosition.y) * dt * 5f;
			}
		}
	}

	private void updateAchievements(float dt) {
		if (C.achievements.changed) {

			// Completed achievements are shown one at a time, each holding the panel for 3 s (2 s
			// for tips). changed stays true until the queue is empty and the timer has run out,
			// and only then is the next objective shown.
			if (achievementTimer <= 0 && C.achievements.completed.isEmpty()) {
				C.achievements.changed = false;

				if (C.showTutorial && C.achievements.nextAchievement != null) {

					Achievement nextAchievement = C.achievements.nextAchievement;

					helper = nextAchievement.helper;
					if (helper != null) {
						// These helper action values are the same bytes that the backpack (1) and
						// craft (2) click listeners pass to helperOff.
						if (helper.action == 1) {
							helperOn(backPackButton, (byte) 1, null);
						} else if (helper.action == 2) {
							helperOn(craftButton, (byte) 2, null);
						} else if (helper.action == 7) {
							helperOn(miniMap, (byte) 7, null);
						}

						// Re-runs the open action window so it reflects the new helper, or closes
						// it if the helper does not concern the focused entity.
						if (actionWindow.isVisible() && actionWindow.focused != null) {
							if (helper.hasDna(actionWindow.focused.dna)) {
								actionWindow.forceUpdate(actionWindow.focused);
							} else actionWindow.hide();
						}
					}
					achievementPanel.show(nextAchievement);
					achievementsButton.visible = true;
				} else {
					helper = null;
					achievementPanel.hide();
					achievementsButton.visible = false;
				}

			} else if (achievementTimer <= 0) {

				helper = null;
				if (highlighted != null) {
					highlighted.color.a = 1;
					highlighted = null;
					if (craftWindow.isVisible()) craftWindow.hide();
				}

				Sounds.playAchievement();

				Achievement achievement = C.achievements.completed.remove(0);
				achievementTimer = achievement.isTip() ? 2 : 3;
				achievementPanel.showCompleted(achievement);
				achievementsButton.visible = achievement.isTip();
			} else {
				achievementTimer -= dt;
			}
		}
	}

	private void updateWave(float dt) {
		// The server wave state is copied once, plus one second, and then counts down locally; it
		// is not re-read while the local value is positive.
		if (localWaveState <= 0 && C.vision.worldState.waveState > 0) localWaveState = C.vision.worldState.waveState + 1;
		if (localWaveState > 0) {
			waveCounterTimer += dt;
			if (waveCounterTimer >= 1) {
				// The whole accumulated time is subtracted rather than exactly 1, so frame
				// overshoot is not lost. For example, 125.4 displays as 2:05.
				localWaveState -= waveCounterTimer;
				waveCounterTimer = 0;
				waveCounterGroup.visible = true;
				// The counter sits right of the achievements button when that is shown, otherwise
				// at objectivesMargin.
				if (achievementsButton.visible) waveCounterGroup.x = achievementsButton.x + achievementsButton.width + 10;
				else waveCounterGroup.x = objectivesMargin;
				int minutes = (int) (localWaveState / 60f);
				int seconds = (int) (localWaveState - minutes * 60);
				String s = (seconds < 10) ? "0" + seconds : (seconds + "");
				waveCounterLabel.setText(minutes + ":" + s);
			}
		} else {
			waveCounterGroup.visible = false;
		}
	}

	private void updateLabels() {

		// Labels are rebuilt every frame: the group is cleared and each visible entity's label is
		// re-added at its projected position.
		labelGroup.clear();

		for (int i = 0; i < C.vision.visibleEntities.count; i++) {

			Entity entity = C.vision.visibleEntities.entities[i];
			if (entity.label != null) {
				// World y maps to the camera's z axis. The projected pixels are scaled to stage
				// units by aspectX and aspectY.
				tempV3.set(entity.pos.x, 0, entity.pos.y);
				camera.project(tempV3);

				// The label's right edge sits at the entity's x, and the label is raised 65 units
				// per unit of the entity's y scale.
				entity.label.x = tempV3.x * aspectX - entity.label.width;
				entity.label.y = tempV3.y * aspectY + entity.scale.y * 65f;
				labelGroup.addActor(entity.label);
			}
		}

	}

	public void showContainer(Entity selected) {
		if (selected == null) return;

		// Hidden windows are first placed offscreen, the player's to the right and others to the
		// left, so show() slides them in.
		if (selected == C.player) {
			if (!inventoryPlayer.isVisible()) inventoryPlayer.x = hudLayer.width;

			inventoryPlayer.show(selected, false);

		} else {

			boolean stash = false;
			if (selected.dnaState.dna.container != null && selected.dnaState.dna.container.stash) stash = true;

			// Stashes get 4 columns and open the player inventory beside them for transfers; other
			// containers get 2.
			inventorySelected.setColumns(stash ? 4 : 2);

			if (!inventorySelected.isVisible()) inventorySelected.x = -inventorySelected.width;

			inventorySelected.show(selected, !stash);

			craftWindow.hide();

			if (stash) {
				if (!inventoryPlayer.isVisible()) {
					if (!inventoryPlayer.isVisible()) inventoryPlayer.x = hudLayer.width;
					inventoryPlayer.show(C.player, false);
				}
			}

			hideActions();
		}

		charWindow.hide();

		refresh = true;
	}

	/**
	 * Every craft button is told about the selection so each can update its own selected state.
	 */
	public void selectCraft(RecipeHolder recipe) {
		selectedRecipe = recipe;
		for (CraftButton button : craftButtons) {
			button.select(recipe);
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return stage.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return stage.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode) {

		if (C.debug) {
			// toggles the debug console
			if (61 == keycode) {
				// The first press adds the console and the second marks it for removal.
				if (consolePanel.parent == null) {
					stage.addActor(consolePanel);
				} else {
					consolePanel.markToRemove(true);
				}
			}
			if (keycode == 19) {
				C.settings.zoom -= .05f;
			} else if (keycode == 20) {
				C.settings.zoom += .05f;
			} else if (keycode == 54) {
				C.settings.zoom = 1f;
			}
		}

		if (keycode == 48) {
			// refresh() is run right away rather than next frame because it sets chatPanel.visible
			// and collapses the chat itself; running it first lets the visible = true and expand()
			// below win.
			if (!chatPanel.expanded && !labelWindow.isVisible()) {
				hideAll();
				refresh = true;
				refresh();
				chatPanel.visible = true;
				chatPanel.expand();
			}
		} else if (keycode == 66) {
			if (chatPanel.visible && chatPanel.expanded) {
				chatPanel.send();
			}
		}

		if (keycode == 4 || keycode == 82 || keycode == 131) {
			// back button
			C.options();
		}

		// Keys are always forwarded to the stage after the handling above.
		return stage.keyUp(keycode);
	}

	@Override
	public boolean scrolled(int amount) {
		return stage.scrolled(amount);
	}

	public void drag(Draggable draggable) {

		if (this.dragging == null) {

			canDrop = false;
			this.dragging = draggable;
			dragIconLabel.visible = false;
			dragIconImage.setRegion(dragging.dragIcon());
			dragIcon.width = 50;
			dragIcon.height = 50;
			stage.toStageCoordinates(Gdx.input.getX(), Gdx.input.getY(), out);
			dragIcon.x = out.x - dragIcon.width / 2f;
			dragIcon.y = out.y - dragIcon.height / 2f;
			dragIcon.clearActions();
			stage.addActor(dragIcon);
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {

		boolean handled = false;
		pinching = false;

		if (pointer == 0) {
			mousePos.set(x, y);
		} else {
			pinching = true;
			// The second pointer starts a pinch. Its distance is measured from where pointer 0
			// went down, because mousePos is not updated while dragging.
			pinchDistance = mousePos.dst(x, y) * .1f;
			pinchInitialValue = C.settings.zoom;
		}

		// A NullPointerException from the stage is logged and the touch is reported as unhandled.
		try {
			handled = stage.touchDown(x, y, pointer, button);
		} catch (NullPointerException e) {
			Ge.log.e("Hud.touchDown() - NullPointerException");
		}

		return handled;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (pinching) {
			longPressAllowed = false;

			if (pointer > 0 && pinchDistance > 0) {

				pinchingTime = .25f;

				float dst = mousePos.dst(x, y) * .1f;

				if (dst > 0) {
					// Zoom scales inversely with finger spread and is clamped to 0.7..1.1. For
					// example, initial 1.0, start distance 20, now 25 gives 0.8.
					C.settings.zoom = pinchInitialValue * (pinchDistance / dst);
					if (C.settings.zoom < .7f) C.settings.zoom = .7f;
					else if (C.settings.zoom > 1.1f) C.settings.zoom = 1.1f;
				}
			}

			return stage.touchDragged(x, y, pointer);
		} else {
			// dst2 > 250 means the pointer moved about 15.8 pixels or more from touch-down. Past
			// that, long press is cancelled and dragging starts or continues.
			if (mousePos.dst2(x, y) > 250) {
				longPressAllowed = false;
				if (dragging != null) {

					stage.toStageCoordinates(x, y, out);
					Actor target = hudLayer.hit(out.x, out.y);
					dragIcon.x = out.x - dragIcon.width / 2;
					dragIcon.y = out.y - dragIcon.height / 2;
					canDrop = false;

					if (target instanceof Droppable) {
						if (((Droppable) target).accept(dragging)) {
							canDrop = true;
						}
					}

					// dropping is set only when the drop is accepted and the target is the HUD
					// layer itself, meaning empty space over the world.
					if (hudLayer.lastEntity != null) hudLayer.lastEntity.dropping = canDrop && target == hudLayer;

				} else if (C.selected != null) {
					// A selected world entity starts a drag only if the touch began on it and its
					// actions match flag 2.
					if (Action.match(C.selected.dnaState.dna.actions, 2)) {
						if (inputActions.isAt(C.selected, mousePos.x, mousePos.y)) {
							draggingItem.entity = C.selected;
							drag(draggingItem);
						}
					}
				}
			}

			return stage.touchDragged(x, y, pointer);
		}
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return stage.touchMoved(x, y);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		boolean touchUp = false;

		// Touches are ignored until all game globals exist.
		if (C.hud == null || C.messenger == null || C.entities == null || C.vision == null) {
			// game is not running
			return false;
		}

		try {
			constantMoveTime = 0;

			if (pinching) {
				pinching = false;
				return false;
			}

			// A release within pinchingTime (0.25 s) of the last pinch move is ignored, so lifting
			// fingers after zooming is not taken as a world click.
			if (pinchingTime > 0) return false;

			// A drop goes to the Droppable under the pointer. The icon fades out and is removed,
			// and dragging is cleared before the stage sees the release.
			if (dragging != null) {
				stage.toStageCoordinates(x, y, out);
				Actor target = hudLayer.hit(out.x, out.y);
				if (target instanceof Droppable) {
					((Droppable) target).dropped(dragging);
				}
				hudLayer.afterDrop();
				dragIcon.action(Sequence.$(FadeOut.$(.5f), Remove.$()));
				dragging = null;
				inputActions.toWorldCoords(x, y, false, C.playerDestination);
				C.crafting = null;
				return stage.touchUp(x, y, pointer, button);
			}

			touchUp = stage.touchUp(x, y, pointer, button);

			// A touch not consumed by the HUD becomes a world click and also closes the expanded
			// map.
			if (!touchUp) {
				if (mapPanel.visible) {
					mapPanel.hide();
					miniMap.collapse();
				}
				inputActions.click(x, y);
				touchUp = true;
			} else {
				Actor target = stage.getLastTouchedChild();
				if (target instanceof Button) {
					Sounds.playClick();
				}
			}

		} finally {
			longPressTime = 0;
			longPress = false;
			longPressAllowed = true;
		}

		return touchUp;
	}

	public void hideAll() {
		actionWindow.hide();
		inventoryPlayer.hide();
		inventorySelected.hide();
		craftWindow.hide();
		charWindow.hide();
		hideLevelStats();
		refresh = true;
	}

	public void toWorldCoords(float x, float y, boolean snap, Vector2 out) {
		inputActions.toWorldCoords(x, y, snap, out);
	}

	public void showRecipes(Entity crafter) {

		// An empty recipe list closes the window only if it was already open. Scroll resets only
		// when the window is newly opened, so rebuilding keeps the position.
		boolean wasVisible = craftWindow.isVisible();

		craftWindow.setIcon(C.context.getEntityIcon(crafter));
		craftWindow.setTitle(Ge.translate("hud.ItemsToCraft"));

		if (!craftWindow.isVisible()) craftWindow.x = hudLayer.width;

		craftWindow.show();

		inventorySelected.hide();
		charWindow.hide();
		refresh = true;

		craftButtons.clear();
		craftHud.clear();

		ArrayList<RecipeHolder> recipes = RecipeHolder.getAllRecipesFrom(crafter, C.player.getContainer());

		if (recipes.isEmpty()) {
			if (wasVisible) craftWindow.hide();
			return;
		}

		float left = 1;
		float y = 1;
		float right = 1;
		float width = craftHud.width - left - right;

		int size = recipes.size();

		// Each recipe row is 85 units high, and the content is at least the window's content
		// height. y is advanced before placing, so the first row sits at height - 86.
		craftHud.height = size * 85;
		if (craftHud.height < craftWindow.getContentHeight()) craftHud.height = craftWindow.getContentHeight();

		// Sorting happens before the two passes, so each group keeps priority-then-name order.
		Collections.sort(recipes, recipeComparator);

		// craftable recipes first, then the ones with no available amount
		for (int sort = 0; sort < 2; sort++) {

			for (int i = 0; i < size; i++) {
				RecipeHolder recipe = recipes.get(i);

				if (sort == 0) {
					if (recipe.amount <= 0) continue;

					y += 85;
					TextureRegion icon = C.context.getEntityIcon(recipe.dna);
					CraftButton button = new CraftButton(this, crafter, recipe, icon);
					button.position(left, craftHud.height - y, width, 85);
					craftHud.addActor(button);

					craftButtons.add(button);
				} else {
					if (recipe.amount != 0) continue;

					y += 85;
					TextureRegion icon = C.context.getEntityIcon(recipe.dna);
					CraftButton button = new CraftButton(this, crafter, recipe, icon);
					button.position(left, craftHud.height - y, width, 85);
					craftHud.addActor(button);

					craftButtons.add(button);
				}
			}
		}

		craftWindow.layout(craftHud.height);
		if (!wasVisible) craftWindow.windowScroller.setScrollY(0);

	}

	/**
	 * Lower recipePriority comes first when both entities have controllers; otherwise recipes are
	 * ordered by name.
	 */
	Comparator<RecipeHolder> recipeComparator = new Comparator<RecipeHolder>() {

		@Override
		public int compare(RecipeHolder a, RecipeHolder b) {
			EntityController c1 = C.context.entitiyControllers[a.dna.id];
			EntityController c2 = C.context.entitiyControllers[b.dna.id];

			if (c1 != null && c2 != null) {
				int pa = c1.recipePriority();
				int pb = c2.recipePriority();
				if (pa < pb) return -1;
				if (pa > pb) return 1;
			}
			return a.dna.name.compareTo(b.dna.name);
		}

	};

	public void showChar() {

		// The slide-in start position must be read before hideAll() changes visibility.
		if (!charWindow.isVisible()) charWindow.x = hudLayer.width;

		hideAll();
		charWindow.setIcon(C.context.getEntityIcon(C.player));
		charWindow.setTitle("Character");
		charWindow.show();
		charWindow.update(C.player);
	}

	/**
	 * Runs at the start of update() whenever the refresh flag is set. Camera focus priority is the
	 * viewed entity (unless it is the equipped item), then the crafter, then the player.
	 */
	private void refresh() {
		refresh = false;

		inventoryPlayer.y = 10;
		craftWindow.y = 10;
		focused = C.player;

		if (craftWindow.isVisible()) {
			inventoryPlayer.tx = craftWindow.tx - inventoryPlayer.width - 5;
			focused = C.crafterSelected;
		} else {
			inventoryPlayer.tx = stage.width() - inventoryPlayer.width - paddingRight;
		}

		if (inventorySelected.isVisible()) {
			if (C.viewing != equippedButton.item) focused = C.viewing;
		}

		cameraOffset.set(0, 0);

		// Offsets add up. For example, inventory plus craft window open gives (2.65, 2.65).
		if (inventoryPlayer.isVisible()) cameraOffset.add(1.25f, 1.25f);
		if (craftWindow.isVisible()) cameraOffset.add(1.4f, 1.4f);
		if (inventorySelected.isVisible()) cameraOffset.add(-.5f, -.5f);

		if (C.session != null && C.session.isOnlineMode()) {
			if (chatPanel.visible) chatPanel.collapse();
			// Chat is shown only online, and only when nothing is selected or neither the action
			// window nor the selected inventory is open. It is collapsed on every refresh.
			chatPanel.visible = C.selected == null || (!actionWindow.isVisible() && !inventorySelected.isVisible());
		} else {
			chatPanel.visible = false;
		}

	}

	public void showStats(Entity entity) {
		backPackButton.update(entity);
		statsButton.update(entity);
	}

	public void hideRecipes() {
		craftWindow.hide();
		refresh = true;
	}

	public void showActions(Map<Entity, List<PlayerAction>> selection, boolean near) {
		inventorySelected.hide();
		charWindow.hide();
		craftWindow.hide();

		actionWindow.showSelected(selection, near);
		actionWindow.show();
		refresh = true;
	}

	public void hideActions() {
		actionWindow.hide();
	}

	public void hideInventories() {
		inventoryPlayer.hide();
		inventorySelected.hide();
		refresh = true;
	}

	public boolean isLongPress() {
		return longPress;
	}

	public void showRenameDialog(Entity target) {
		labelWindow.setTarget(target);
		labelWindow.setTitle(Ge.translate("hud.Rename"));
		labelWindow.setIcon(C.context.getEntityIcon(target));
		labelWindow.y = hudLayer.height + labelWindow.height;
		labelWindow.show();
		hideActions();
	}

	public void showWavesCompleted() {
		WavesCompletedPanel panel = new WavesCompletedPanel();
		panel.color.a = 0;
		panel.x = (stage.width() - panel.width) / 2f;
		panel.y = (stage.height() - panel.height) / 2f;
		panel.action(FadeIn.$(1));
		stage.addActor(panel);
	}

	/**
	 * The actor is highlighted only if the current helper step matches action and dna. The
	 * previous highlight is restored to opaque. Returns whether it matched.
	 */
	public boolean helperOn(Actor actor, byte action, Dna dna) {
		if (helper != null && helper.is(action, dna)) {
			if (highlighted != null) highlighted.color.a = 1;
			highlighted = actor;
			return true;
		}
		return false;
	}

	public void helperOff(byte action, Dna dna) {
		if (helper != null && helper.is(action, dna)) {
			if (highlighted != null) highlighted.color.a = 1;
			highlighted = null;
		}
	}

	public void showMessage(String msg, com.badlogic.gdx.scenes.scene2d.Action action) {

		messageLabel.setText(msg);

		messageGroup.width = messageLabel.getPrefWidth() + 40;
		messageGroup.height = 60;
		messageGroup.x = (stage.width() - messageGroup.width) / 2f;
		messageGroup.y = (stage.height() - messageGroup.height) / 2f;

		messageGroup.visible = true;

		messageLabel.width = messageGroup.width;
		messageLabel.height = messageGroup.height;

		messageGroupBg.width = messageGroup.width;
		messageGroupBg.height = messageGroup.height;
		messageGroupBg.layout();

		if (messageGroup.parent == null) stage.addActor(messageGroup);

		if (action != null) messageGroup.action(action);
	}

	/**
	 * The blood overlay fades over 10 s and the message over 6 s, and both remove themselves
	 * afterwards.
	 */
	public void showDeadEffect() {
		blood.color.a = 1;
		messageLabel.color.a = 1;
		blood.action(Sequence.$(FadeOut.$(10f), Remove.$()));
		stage.addActor(blood);

		showMessage(Ge.translate("hud.DeadMessage"), Sequence.$(FadeOut.$(6f), Remove.$()));
	}

	public void setPaused(boolean paused) {
		if (paused) {
			// Alpha starts at 0 so the paused message fades in.
			messageGroup.color.a = 0;
			showMessage(Ge.translate("hud.Paused"), FadeIn.$(0.5f));
		} else {
			if (messageGroup.parent != null) messageGroup.action(Sequence.$(FadeOut.$(0.5f), Remove.$()));
		}
	}

	/**
	 * A reply is shown immediately only if it was requested through the objectives button.
	 * Otherwise it is kept pending and the button pulses.
	 */
	public void showLevelStats(LevelStats stats) {
		if (requestedStats) {
			requestedStats = false;
			objectivesButton.color.a = 1;
			pendingStats = null;
			levelStatsPanel.show(stats);
		} else {
			pendingStats = stats;
		}
	}

	public void hideLevelStats() {
		objectivesButton.touchable = true;
		levelStatsPanel.visible = false;
	}

	/**
	 * Fetched on a separate thread. Only a 200 response sets motd, which update() then displays;
	 * errors are only printed.
	 */
	public void showMessageOfTheDay() {

		new Thread() {
			@Override
			public void run() {

				try {
					Response response = Renrevex.get("http://game.example/zombie-raiders/motd.txt");
					if (response.status == 200) {
						motd = response.response;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

}
