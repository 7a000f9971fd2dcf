/*
 * Builds and runs the in-game HUD on top of the world view: it creates the scene2d actors (control
 * buttons, inventory, craft and character windows, chat, stats and achievement panels), sends raw
 * input to the stage or to world actions, and animates its widgets each frame. Input reaches it
 * through the InputProcessor methods. touchDown records pointer positions, touchDragged handles
 * pinch zoom and starts or tracks drag-and-drop, and touchUp completes a drop or passes an
 * unhandled tap to inputActions.click. update(dt) must run every frame: it applies a deferred
 * layout refresh, fades and slides windows during drops, eases the camera toward the focused
 * entity, and ticks the wave countdown, achievements and entity labels. Most game state is read
 * from and written to the global C.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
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
import com.pridanix.types.EquipSlot;
import com.pridanix.api.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Hud implements InputProcessor {

	/**
	 * Shared action instances. VIEW and PICK are run from the click and speed-click handlers
	 * below, and RECIPES runs when the craft button opens the player's recipes.
	 */
	public static final ViewAction VIEW = new ViewAction();
	public static final TransferAction PICK = new TransferAction();
	public static final RotateAction ROTATE = new RotateAction();
	public static final SwitchAction SWITCH = new SwitchAction();

	public static final PlayerAction RECIPES = new RecipesAction();
	public static final PlayerAction LABEL = new LabelAction();
	public static final PlayerAction EQUIP_RIGHT_HAND = new EquipAction(EquipSlot.RightHand);
	public static final PlayerAction STRIP = new EquipAction(EquipSlot.None);

	protected static final int STATE_NONE = 0;
	protected static final int STATE_ACTIONS = 1;
	protected static final int STATE_INVENTORY = 2;
	protected static final int STATE_CRAFT = 4;

	/**
	 * Scratch vector for screen-to-stage conversions in drag, touchDown, touchDragged and touchUp;
	 * update positions the drag icon from whatever value it last held.
	 */
	Vector2 out = new Vector2();

	/**
	 * Static scratch vector used by updateLabels to project entity positions without allocating
	 * every frame.
	 */
	private static final Vector3 tempV3 = new Vector3();

	/**
	 * Level stats that arrived without being requested. They are held here until the objectives
	 * button is clicked, and while they are held update pulses that button.
	 */
	private LevelStats pendingStats;

	protected final Stage stage;
	public final Camera camera;
	public final InputActions inputActions;

	/**
	 * Ratio of stage size to screen pixel size, used to turn camera.project output (screen pixels)
	 * into stage units; for example a 800-wide stage on a 1600-pixel screen gives 0.5. Only the
	 * constructor sets these.
	 */
	private float aspectX, aspectY;
	/**
	 * Pinch state: pinching is true while a second pointer is down, pinchDistance is one tenth of
	 * that pointer's distance from pointer 0's down point, pinchInitialValue is the zoom at pinch
	 * start, and pinchingTime is a 0.25 s cooldown after each pinch drag that blocks taps and
	 * hold-to-move.
	 */
	private boolean pinching;
	private float pinchDistance;
	private float pinchInitialValue;
	private float pinchingTime;
	/**
	 * World-space offset added to the focused entity's position when placing the camera; refresh
	 * recomputes it from the windows that are open.
	 */
	private final Vector2 cameraOffset;
	protected InventoryButton selectedItem;

	private final LabelWindow labelWindow;

	/**
	 * Long-press state: allowed is cleared once the finger moves or pinches, longPressTime
	 * accumulates while a drag is held still, and touchUp resets all three.
	 */
	private boolean longPressAllowed = true;
	private boolean longPress;
	private float longPressTime;
	/**
	 * Seconds left during which the camera snaps straight to its target instead of easing; starts
	 * at 1.
	 */
	private float firstFrames;

	private final Vector2 mousePos = new Vector2();

	/**
	 * Deferred relayout flag. Many methods set it instead of laying out at once, and update runs
	 * refresh() at most once per frame when it is set.
	 */
	public boolean refresh = true;
	/**
	 * Set when the objectives button has asked the server for stats, so the reply in
	 * showLevelStats is shown at once instead of being held.
	 */
	protected boolean requestedStats;

	/**
	 * Actor pulsed by update through its alpha for the tutorial; whoever clears it restores alpha
	 * to 1 first.
	 */
	public Actor highlighted;

	/**
	 * Seconds left on the completed-achievement popup currently shown.
	 */
	private float achievementTimer;

	public Helper helper;

	private float highlightFxTime;
	protected RecipeHolder selectedRecipe;
	protected String motd;
	private MOTDWindow motdPanel;

	/**
	 * Current random camera shake offset and the countdown to the next re-roll, which happens
	 * every 0.03 s.
	 */
	private final Vector2 shakePos = new Vector2(0, 0);
	private float shakeTimer;

	/**
	 * Local wave countdown in seconds, copied from the world state when a wave starts;
	 * waveCounterTimer gathers frame time into whole-second steps.
	 */
	private float localWaveState;
	private float waveCounterTimer;
	private float pendingStatsTimer;
	/**
	 * Time a world touch has been held, used for hold-to-move; touchUp resets it.
	 */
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
	/**
	 * Whether the actor under the current drag accepts the dragged item.
	 */
	private boolean canDrop;
	private Entity focused;
	private float dragFxTime;
	/**
	 * Upward lift of the drag icon, eased toward 20 while dragging and reset to 0 otherwise.
	 */
	private float dragOffsetY;
	/**
	 * Actor hit by the last handled touchDown, or null when the touch fell through to the world;
	 * hold-to-move and the click sound depend on it.
	 */
	private Actor lastTouchedChild;

	/**
	 * The actors are built in stage order. labelGroup is added first and hudLayer later, so entity
	 * labels are drawn beneath all HUD widgets. Listeners that refer to windows created further
	 * down only run on click, after construction.
	 */
	public Hud(Stage stage, Camera camera) {
		this.stage = stage;
		this.camera = camera;
		this.aspectX = stage.getWidth() / Gdx.graphics.getWidth();
		this.aspectY = stage.getHeight() / Gdx.graphics.getHeight();
		this.cameraOffset = new Vector2();

		this.inputActions = new InputActions(this, camera);
		// The camera snaps to its target for the first second so it does not ease in from the
		// origin.
		this.firstFrames = 1;
		this.refresh = true;

		this.labelWindow = new LabelWindow(this);
		this.consolePanel = new ConsolePanel(stage.getWidth(), stage.getHeight());

		this.craftButtons = new ArrayList<CraftButton>();

		// labels
		labelGroup = new Group();
		labelGroup.setWidth(stage.getWidth());
		labelGroup.setHeight(stage.getHeight());
		stage.addActor(labelGroup);

		// hud
		float btsz = 80;
		// hudLayer covers the whole stage, so a drag released over empty screen still hits a
		// Droppable (the layer itself).
		hudLayer = new DropPanel(this);
		hudLayer.setWidth(stage.getWidth());
		hudLayer.setHeight(stage.getHeight());

		dragIconImage = new Image();
		dragIconLabel = new Label("", HudAssets.labelLightStyle);
		dragIconLabel.setAlignment(Align.center);
		dragIcon = new Group();
		// The drag icon ignores touches so that hit tests during a drag find the actor beneath it,
		// not the icon.
		dragIcon.setTouchable(Touchable.disabled);
		dragIcon.addActor(dragIconImage);
		dragIcon.addActor(dragIconLabel);
		draggingItem = new DraggingItem();

		// controls buttons
		float x = hudLayer.getWidth() - btsz - 10;
		statsButton = new PlayerStatsButton();
		statsButton.setWidth(btsz);
		statsButton.setHeight(btsz);
		statsButton.setX(x);
		statsButton.setY(5);
		statsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Toggles the character window; showChar hides every other window first.
				if (charWindow.isVisible()) {
					charWindow.hide();
				} else
					showChar();
			}
		});
		hudLayer.addActor(statsButton);

		handButton = new EquipSlotButton(EquipSlot.RightHand, HudAssets.buttonHand);
		handButton.setWidth(btsz);
		handButton.setHeight(btsz);
		handButton.setX(x);
		handButton.setY(statsButton.getY() + statsButton.getHeight() + 5);
		hudLayer.addActor(handButton);

		equippedButton = new EquippedItemButton(this);
		equippedButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The equipped item opens as a container only when its dna is a stash; other
				// equipped items ignore the click.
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
		backPackButton.setWidth(btsz);
		backPackButton.setHeight(btsz);
		backPackButton.setX(x);
		backPackButton.setY(handButton.getY() + handButton.getHeight() + 5);
		backPackButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closing the backpack also closes the selected-inventory window when that window
				// is showing the equipped item.
				if (inventoryPlayer.isVisible()) {
					inventoryPlayer.hide();
					if (C.viewing == equippedButton.item) inventorySelected.hide();
					refresh = true;
				} else {
					// Clears the tutorial highlight if the current helper step is the inventory,
					// then opens the player's own inventory.
					helperOff(Helper.INVENTORY, null);
					showContainer(C.player);
					VIEW.execute(C.player);
				}
			}
		});
		hudLayer.addActor(backPackButton);

		craftButton = new Button(new TextureRegionDrawable(HudAssets.buttonCraft));
		craftButton.setWidth(btsz);
		craftButton.setHeight(btsz);
		craftButton.setX(x);
		craftButton.setY(backPackButton.getY() + backPackButton.getHeight() + 5);
		craftButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (craftWindow.isVisible()) {
					craftWindow.hide();
					refresh = true;
				} else {
					// C.crafterSelected is set before RECIPES runs; while the craft window is
					// open, refresh focuses the camera on that crafter.
					helperOff(Helper.CRAFT, null);
					hideActions();
					inventorySelected.hide();
					C.crafterSelected = C.player;
					RECIPES.execute(C.player);
				}
			}
		});
		hudLayer.addActor(craftButton);

		this.mapPanel = new MapPanel(this);
		this.mapPanel.setVisible(false);
		this.miniMap = new MiniMap(this);
		hudLayer.addActor(miniMap);

		// Width of the button column (80) plus a 10-pixel margin, kept clear on the right by the
		// windows.
		paddingRight = 80 + 10;

		// inventories
		float wWidth = (stage.getWidth() - paddingRight) / 2f;
		if (wWidth > 240) wWidth = 240;

		inventoryPlayer = new InventoryWindow(this, wWidth, stage.getHeight() - 20);
		inventoryPlayer.setColor(.9375f, .703125f, .1953125f);
		inventoryPlayer.setX(stage.getWidth() - inventoryPlayer.getWidth() - paddingRight);
		inventoryPlayer.setY(10);
		inventoryPlayer.resetTargetPosition();
		hudLayer.addActor(inventoryPlayer);
		inventoryPlayer.hide();

		// Double-click routing for the player's items, in priority order: into an open stash
		// window first, then into the hand slot if the item can be equipped in the right hand (bit
		// test on dna.equip), otherwise to the stats button if it can be consumed. Empty slots do
		// nothing.
		inventoryPlayer.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				Entity firstEntity = ib.getFirstEntity();
				if (firstEntity == null) return;

				inventoryPlayer.focused = C.player;

				if (inventorySelected.isVisible() && isStash(inventorySelected.focused)) {
					// Moves the item from the clicked slot of its owning inventory into the stash
					// shown on the left.
					TransferAction stashAction = new TransferAction((Entity) ib.slot.inventory.owner, ib.slot.slot, inventorySelected.focused, -1);
					stashAction.execute(ib.getFirstEntity());
				} else if ((firstEntity.dna.equip & EquipSlot.RightHand) == EquipSlot.RightHand) {
					handButton.dropped(ib);
				} else if (Action.match(firstEntity.dnaState.dna.actions, Action.CONSUME)) {
					statsButton.dropped(ib);
				}
			}

			private boolean isStash(Entity entity) {
				return entity != null && entity.dna != null && entity.dna.container != null && entity.dna.container.stash;
			}
		};

		craftHud = new Group();

		craftWindow = new Window(this, 300, stage.getHeight() - 20);
		craftWindow.setColor(.35f, .55f, .75f);
		craftWindow.setX(stage.getWidth() - craftWindow.getWidth() - paddingRight);
		craftWindow.setY(inventoryPlayer.ty);
		craftWindow.contents(craftHud);
		craftWindow.resetTargetPosition();
		craftWindow.hide();
		hudLayer.addActor(craftWindow);

		charWindow = new CharWindow(this, wWidth, stage.getHeight() - 20);
		charWindow.setColor(inventoryPlayer.getColor());
		charWindow.setX(stage.getWidth() - charWindow.getWidth() - paddingRight);
		charWindow.setY(inventoryPlayer.getY());
		charWindow.resetTargetPosition();
		charWindow.hide();
		hudLayer.addActor(charWindow);

		// Window for the selected or viewed container; it sits at the left edge, opposite the
		// player's inventory.
		inventorySelected = new InventoryWindow(this, wWidth, stage.getHeight() - 20);
		inventorySelected.setColor(.5f, .7f, .4f);
		inventorySelected.setX(0);
		inventorySelected.setY(10);
		inventorySelected.resetTargetPosition();
		inventorySelected.hide();
		hudLayer.addActor(inventorySelected);

		// A double-click in the other container's window picks the item up.
		inventorySelected.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				PICK.execute(ib.getFirstEntity());
			}
		};

		chatPanel = new ChatPanel(this);
		chatPanel.setX(0);
		chatPanel.setY(stage.getHeight() - chatPanel.getHeight());
		hudLayer.addActor(chatPanel);

		actionWindow = new ActionsPanel(this, wWidth, 80);
		actionWindow.setX(0);
		actionWindow.setY(stage.getHeight() - actionWindow.getHeight());

		// Centered panel covering 70% by 90% of the stage; on an 800x480 stage that is 560x432 at
		// (120, 24).
		levelStatsPanel = new LevelStatsPanel(this, stage.getWidth() * .7f, stage.getHeight() * .9f);
		levelStatsPanel.setX((stage.getWidth() - levelStatsPanel.getWidth()) / 2f);
		levelStatsPanel.setY((stage.getHeight() - levelStatsPanel.getHeight()) / 2f);

		objectivesButton = new Button(new TextureRegionDrawable(HudAssets.iconObjective), new TextureRegionDrawable(HudAssets.iconObjective), new TextureRegionDrawable(HudAssets.iconObjective));
		objectivesButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Shows held stats at once, or asks the server for them. The button then stays
				// disabled until hideLevelStats re-enables it, and its alpha is reset to stop the
				// pulse.
				if (pendingStats != null) {
					levelStatsPanel.show(pendingStats);
					pendingStats = null;
				} else {
					requestedStats = true;
					C.messenger.send(M.LEVEL_STATS_REQUEST, new Identifiable(C.playerId));
				}
				objectivesButton.setTouchable(Touchable.disabled);
				objectivesButton.getColor().a = 1;
			}
		});
		objectivesButton.setX(5);
		objectivesButton.setY(5);
		// In online mode the objectives button is never added and the wave counter's left margin
		// is 0. Offline, the margin starts just after the button.
		if (C.isOnlineMode()) {
			objectivesMargin = 0;
		} else {
			objectivesMargin = objectivesButton.getX() + objectivesButton.getWidth() + 10;
			hudLayer.addActor(objectivesButton);
		}

		waveCounterGroup = new Group();
		waveCounterGroup.setX(objectivesButton.getX() + objectivesButton.getWidth() + 4);
		waveCounterGroup.setY(4);
		waveCounterIcon = new Image(HudAssets.iconWaveCounter);
		waveCounterLabel = new Label("", HudAssets.labelLightStyle);
		waveCounterLabel.setX(waveCounterIcon.getWidth() + 4);
		waveCounterLabel.setY(25);
		waveCounterGroup.addActor(waveCounterIcon);
		waveCounterGroup.addActor(waveCounterLabel);
		waveCounterGroup.setVisible(false);
		hudLayer.addActor(waveCounterGroup);

		achievementPanel = new AchievementPanel();
		achievementPanel.setX(4);
		achievementPanel.setY(0);
		achievementPanel.setVisible(false);
		achievementsButton = new Button(new TextureRegionDrawable(HudAssets.iconAchievement));
		achievementsButton.addListener(achievementPanel.clickListener);
		achievementsButton.setX(objectivesButton.getX() + objectivesButton.getWidth() + 10);
		achievementsButton.setY(0);
		achievementsButton.setVisible(false);
		hudLayer.addActor(achievementsButton);

		// Dark-red overlay twice the stage height, shown and faded by showDeadEffect.
		blood = new Image(HudAssets.white);
		blood.setWidth(stage.getWidth());
		blood.setHeight(stage.getHeight() * 2);
		blood.getColor().set(.5f, 0, 0, 1);
		blood.setTouchable(Touchable.disabled);

		messageGroup = new Group();
		messageGroupBg = new Image(HudAssets.skinAchievements);
		messageGroupBg.getColor().a = .75f;
		messageLabel = new Label("", HudAssets.labelLightStyle);
		messageLabel.setAlignment(Align.center);
		messageGroup.addActor(messageGroupBg);
		messageGroup.addActor(messageLabel);
		messageGroup.setTouchable(Touchable.disabled);

		// Added after hudLayer, so these panels are drawn above the HUD widgets.
		stage.addActor(hudLayer);
		stage.addActor(mapPanel);

		stage.addActor(levelStatsPanel);
		stage.addActor(achievementPanel);
	}

	/**
	 * With null the equipped-item button is removed. Otherwise it is drawn as a 50x50 icon over
	 * the hand button, offset by (15, 20), and added to hudLayer only if it has no parent yet.
	 */
	public void showEquip(Entity item) {

		if (item == null) {
			if (equippedButton.getParent() != null) equippedButton.remove();
		} else {
			equippedButton.equip(item, C.context.getEntityIcon(item));
			equippedButton.setWidth(50);
			equippedButton.setHeight(50);
			equippedButton.setX(handButton.getX() + 15);
			equippedButton.setY(handButton.getY() + 20);

			if (equippedButton.getParent() == null) {
				hudLayer.addActor(equippedButton);
			}
		}
	}

	public void update(float dt) {

		// The deferred refresh runs first so this frame's camera focus and window targets use the
		// latest layout.
		if (refresh) refresh();

		boolean canMove = true;

		// After a pinch, world movement stays blocked until the cooldown runs out.
		if (pinchingTime > 0 && !pinching) {
			pinchingTime -= dt;
			canMove = false;
		}

		boolean isDropping = false;

		if (dragging != null) {

			// Dropping means the pointer is over bare hudLayer with a drop it accepts
			// (touchDragged sets the flag). The icon is then hidden and the windows fade out of
			// the way.
			if (hudLayer.lastEntity != null && hudLayer.lastEntity.dropping) {
				isDropping = true;
			} else isDropping = false;

			canMove = false;

			if (isDropping) {
				dragIcon.setVisible(false);
			} else {

				dragIcon.setVisible(true);
				// The icon scale pulses between 1.05 and 1.45 (1.25 plus or minus 0.2) with a 0.4
				// s period, so its size ranges from 52.5 to 72.5 pixels.
				float s = 1.25f;
				dragFxTime += dt;
				s += MathUtils.sin(dragFxTime * MathUtils.PI * 5) * .2f;

				dragIcon.getColor().a = 0.9f;
				dragIcon.setScaleX(s);
				dragIcon.setScaleY(s);
				dragIcon.setWidth(50 * s);
				dragIcon.setHeight(dragIcon.getWidth());
				dragIcon.setX(out.x - dragIcon.getWidth() / 2f);
				// Eases the lift toward 20 pixels, closing a dt share of the gap each frame, so
				// the icon rises above the finger.
				dragOffsetY += (20 - dragOffsetY) * dt;
				dragIcon.setY(out.y - dragIcon.getHeight() / 2f + dragOffsetY);

				dragIconImage.setWidth(dragIcon.getWidth());
				dragIconImage.setHeight(dragIcon.getHeight());

				// Holding still for over 0.5 s during a drag shows the amount. For craft buttons
				// this happens only when the recipe's actions include PICK.
				if (longPressAllowed) if (!longPress) if (Gdx.input.isTouched()) {
					longPressTime += dt;
					if (longPressTime > .5f) {
						longPress = true;
						if (dragging instanceof InventoryButton) {
							InventoryButton ib = (InventoryButton) dragging;
							// For an inventory slot the label shows how many items the slot holds.
							dragIconLabel.setText("" + ib.slot.items.size());
							dragIconLabel.setY(dragIcon.getHeight());
							dragIconLabel.setVisible(true);
							Sounds.playLongPress();
						} else if (dragging instanceof CraftButton) {
							CraftButton cb = (CraftButton) dragging;
							if (Action.match(cb.recipeHolder.dna.actions, Action.PICK)) {
								dragIconLabel.setText("" + cb.recipeHolder.amount);
								dragIconLabel.setY(dragIcon.getHeight());
								dragIconLabel.setVisible(true);
								Sounds.playLongPress();
							}
						}
					}
				}

			}
		} else dragOffsetY = 0;

		miniMap.update(dt);

		// While dropping, the craft window fades to 0.15 alpha and the player inventory to 0.2, at
		// 2.5 per second, and each slides right by width times (1 - alpha). For example, at alpha
		// 0.2 the inventory shifts 0.8 of its width, or 1.4 widths when it sits left of an open
		// craft window. Otherwise both fade back to 1 along the same path.
		if (isDropping) {

			if (craftWindow.isVisible()) {
				if (craftWindow.getColor().a > .15f) {
					craftWindow.getColor().a -= 2.5f * dt;
					if (craftWindow.getColor().a < .15f) craftWindow.getColor().a = .15f;
					craftWindow.tx = stage.getWidth() - craftWindow.getWidth() - paddingRight + craftWindow.getWidth() * (1 - craftWindow.getColor().a);
				}
			}

			if (inventoryPlayer.isVisible()) {
				if (inventoryPlayer.getColor().a > .2f) {
					inventoryPlayer.getColor().a -= 2.5f * dt;
					if (inventoryPlayer.getColor().a < .2f) inventoryPlayer.getColor().a = .2f;
					if (craftWindow.isVisible()) {
						inventoryPlayer.tx = stage.getWidth() - inventoryPlayer.getWidth() - paddingRight + inventoryPlayer.getWidth() * (1 - inventoryPlayer.getColor().a) * 1.75f;
						inventoryPlayer.tx = inventoryPlayer.tx - craftWindow.getWidth() - 5;
					} else inventoryPlayer.tx = stage.getWidth() - inventoryPlayer.getWidth() - paddingRight + inventoryPlayer.getWidth() * (1 - inventoryPlayer.getColor().a);

				}
			}
		} else {

			if (craftWindow.getColor().a < 1) {
				craftWindow.getColor().a += 2.5f * dt;
				if (craftWindow.getColor().a > 1) craftWindow.getColor().a = 1;
				craftWindow.tx = stage.getWidth() - craftWindow.getWidth() - paddingRight + craftWindow.getWidth() * (1 - craftWindow.getColor().a);
			}

			if (inventoryPlayer.getColor().a < 1) {
				inventoryPlayer.getColor().a += 2.5f * dt;
				if (inventoryPlayer.getColor().a > 1) inventoryPlayer.getColor().a = 1;

				if (craftWindow.isVisible()) {
					inventoryPlayer.tx = stage.getWidth() - inventoryPlayer.getWidth() - paddingRight + inventoryPlayer.getWidth() * (1 - inventoryPlayer.getColor().a) * 1.75f;
					inventoryPlayer.tx = inventoryPlayer.tx - craftWindow.getWidth() - 5;
				} else inventoryPlayer.tx = stage.getWidth() - inventoryPlayer.getWidth() - paddingRight + inventoryPlayer.getWidth() * (1 - inventoryPlayer.getColor().a);

			}
		}

		// Hold-to-move: a touch held on the world rather than on a HUD actor re-issues a move
		// toward the pointer each full second.
		if (canMove) {
			if (Gdx.input.isTouched()) {
				if (lastTouchedChild == null) {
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
			// The highlight alpha swings between 0.2 and 1.0 twice a second.
			float s = .6f + (MathUtils.sin(highlightFxTime * MathUtils.PI * 4)) * .4f;
			highlighted.getColor().a = s;
		}

		// Under a warning the stats button's green and blue swing between 0 and 1 at 1.5 Hz, so it
		// flashes red.
		if (C.environment.warning > 0) {
			C.environment.lowLifeEffectTime += dt;
			float c = .5f + (MathUtils.sin(C.environment.lowLifeEffectTime * MathUtils.PI * 3)) * .5f;
			statsButton.getColor().b = c;
			statsButton.getColor().g = c;
		} else {
			statsButton.getColor().b = 1;
			statsButton.getColor().g = 1;
		}

		// The message of the day is written by the thread in showMessageOfTheDay and picked up
		// here on the frame loop. The window is created once and motd is cleared so each message
		// shows once.
		if (motd != null) {
			if (motdPanel == null) motdPanel = new MOTDWindow(this);
			motdPanel.setText(motd);
			motdPanel.show();
			motd = null;
		}

		if (pendingStats != null) {
			pendingStatsTimer += dt;
			float s = .6f + (MathUtils.sin(pendingStatsTimer * MathUtils.PI * 4)) * .4f;
			objectivesButton.getColor().a = s;
		}

		// fps
		if (C.debug) {
			// The FPS label is created on first use in debug mode and updated once a second.
			if (fpsLabel == null) {
				fpsLabel = new Label("FPS: 0", HudAssets.labelLightStyle);
				fpsLabel.setX(statsButton.getX() - 70);
				fpsLabel.setY(2);
				stage.addActor(fpsLabel);
			}

			fpsTimer += dt;
			if (fpsTimer > 1f) {
				fpsTimer = 0;
				fpsLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
			}
		}

	}

	/**
	 * Does nothing until refresh has chosen a focus. During the first second the camera snaps to
	 * the target. After that it closes dt times 5 of the gap per frame, about 8% at 60 fps, or dt
	 * times 6 while shaking.
	 */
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
					// Resetting to zero makes the next shake start with a full-amplitude jump.
					shakePos.set(0, 0);
				} else {

					// The first roll after a reset jumps a full amplitude on each axis, and later
					// rolls pick random values within 0.8 of it. The amplitude is min(remaining
					// shake, 1), so the shake dies out over its last second.
					shakeTimer -= dt;

					if (shakeTimer <= 0) {
						if (shakePos.x == 0) {
							shakePos.x = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1f);
							shakePos.y = (MathUtils.randomBoolean() ? 1 : -1) * Math.min(C.cameraShakeTimer, 1f);
						} else {
							shakePos.x = MathUtils.random(-.8f, .8f) * Math.min(C.cameraShakeTimer, 1f);
							shakePos.y = MathUtils.random(-.8f, .8f) * Math.min(C.cameraShakeTimer, 1f);
						}
						shakeTimer = .03f;
					}

					C.cameraPosition.x += (focused.pos.x + cameraOffset.x + shakePos.x - C.cameraPosition.x) * dt * 6f;
					C.cameraPosition.y += (focused.pos.y + cameraOffset.y + shakePos.y - C.cameraPosition.y) * dt * 6f;
				}
			} else {
				C.cameraPosition.x += (focused.pos.x + cameraOffset.x - C.cameraPosition.x) * dt * 5f;
				C.cameraPosition.y += (focused.pos.y + cameraOffset.y - C.cameraPosition.y) * dt * 5f;
			}
		}
	}

	/**
	 * Runs only while the achievement state has changed. Completed achievements are popped one at
	 * a time, each shown for 2 s (tips) or 3 s. Only when the queue is empty and the last popup
	 * has timed out is the flag cleared and the next achievement or tutorial step shown.
	 */
	private void updateAchievements(float dt) {
		if (C.achievements.changed) {

			if (achievementTimer <= 0 && C.achievements.completed.isEmpty()) {
				C.achievements.changed = false;

				if (C.showTutorial && C.achievements.nextAchievement != null) {

					Achievement nextAchievement = C.achievements.nextAchievement;

					helper = nextAchievement.helper;
					if (helper != null) {
						// These helper actions are the same ones that the backpack and craft click
						// listeners pass to helperOff.
						if (helper.action == Helper.INVENTORY) {
							helperOn(backPackButton, Helper.INVENTORY, null);
						} else if (helper.action == Helper.CRAFT) {
							helperOn(craftButton, Helper.CRAFT, null);
						} else if (helper.action == Helper.MAP) {
							helperOn(miniMap, Helper.MAP, null);
						}

						// An open action window is rebuilt if the new helper concerns its entity's
						// dna, and closed otherwise.
						if (actionWindow.isVisible() && actionWindow.focused != null) {
							if (helper.hasDna(actionWindow.focused.dna)) {
								actionWindow.forceUpdate(actionWindow.focused);
							} else actionWindow.hide();
						}
					}
					achievementPanel.show(nextAchievement);
					achievementsButton.setVisible(true);
				} else {
					helper = null;
					achievementPanel.hide();
					achievementsButton.setVisible(false);
				}

			} else if (achievementTimer <= 0) {

				helper = null;
				// A pending tutorial highlight is dropped when an achievement completes, and an
				// open craft window is closed with it.
				if (highlighted != null) {
					highlighted.getColor().a = 1;
					highlighted = null;
					if (craftWindow.isVisible()) craftWindow.hide();
				}

				Sounds.playAchievement();

				Achievement achievement = C.achievements.completed.remove(0);
				achievementTimer = achievement.isTip() ? 2 : 3;
				achievementPanel.showCompleted(achievement);
				achievementsButton.setVisible(achievement.isTip());
			} else {
				achievementTimer -= dt;
			}
		}
	}

	/**
	 * The countdown starts at the world's wave state plus one second and is not re-read from the
	 * world until it reaches 0. Each whole second it drops by the gathered time. For example, 75.3
	 * s shows "1:15" and 5 s shows "0:05" (seconds are zero-padded).
	 */
	private void updateWave(float dt) {
		if (localWaveState <= 0 && C.vision.worldState.waveState > 0) localWaveState = C.vision.worldState.waveState + 1;
		if (localWaveState > 0) {
			waveCounterTimer += dt;
			if (waveCounterTimer >= 1) {
				localWaveState -= waveCounterTimer;
				waveCounterTimer = 0;
				waveCounterGroup.setVisible(true);
				// The counter sits after the achievements button when that is visible, otherwise
				// at objectivesMargin.
				if (achievementsButton.isVisible()) waveCounterGroup.setX(achievementsButton.getX() + achievementsButton.getWidth() + 10);
				else waveCounterGroup.setX(objectivesMargin);
				int minutes = (int) (localWaveState / 60f);
				int seconds = (int) (localWaveState - minutes * 60);
				String s = (seconds < 10) ? "0" + seconds : (seconds + "");
				waveCounterLabel.setText(minutes + ":" + s);
			}
		} else {
			waveCounterGroup.setVisible(false);
		}
	}

	/**
	 * Rebuilds the label layer every frame from the visible entities only, so labels of entities
	 * that left view disappear.
	 */
	private void updateLabels() {

		labelGroup.clearChildren();

		for (int i = 0; i < C.vision.visibleEntities.count; i++) {

			Entity entity = C.vision.visibleEntities.entities[i];
			if (entity.label != null) {
				// The world's 2D position maps to x and z on the ground plane before projecting.
				// The label's right edge lands on the projected point, raised by 65 pixels per
				// unit of entity height scale.
				tempV3.set(entity.pos.x, 0, entity.pos.y);
				camera.project(tempV3);

				entity.label.setX(tempV3.x * aspectX - entity.label.getWidth());
				entity.label.setY(tempV3.y * aspectY + entity.scale.y * 65f);
				labelGroup.addActor(entity.label);
			}
		}

	}

	/**
	 * The player's own inventory slides in from the right edge. Another entity's container opens
	 * on the left: a stash gets 4 columns and also opens the player's inventory so items can move
	 * between them, and anything else gets 2. The character window always closes.
	 */
	public void showContainer(Entity selected) {
		if (selected == null) return;

		if (selected == C.player) {
			if (!inventoryPlayer.isVisible()) inventoryPlayer.setX(hudLayer.getWidth());

			inventoryPlayer.show(selected, false);

		} else {

			boolean stash = false;
			if (selected.dnaState.dna.container != null && selected.dnaState.dna.container.stash) stash = true;

			inventorySelected.setColumns(stash ? 4 : 2);

			if (!inventorySelected.isVisible()) inventorySelected.setX(-inventorySelected.getWidth());

			inventorySelected.show(selected, !stash);

			craftWindow.hide();

			if (stash) {
				if (!inventoryPlayer.isVisible()) {
					if (!inventoryPlayer.isVisible()) inventoryPlayer.setX(hudLayer.getWidth());
					inventoryPlayer.show(C.player, false);
				}
			}

			hideActions();
		}

		charWindow.hide();

		refresh = true;
	}

	/**
	 * Records the chosen recipe and lets every current craft button update its selected look.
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

		// Debug keys: TAB toggles the console, up and down arrows change zoom by 0.05, and Z
		// resets it to 1.
		if (C.debug) {
			// toggles the debug console
			if (Keys.TAB == keycode) {
				if (consolePanel.getParent() == null) {
					stage.addActor(consolePanel);
				} else {
					consolePanel.remove();
				}
			}
			if (keycode == Keys.DPAD_UP) {
				C.settings.zoom -= .05f;
			} else if (keycode == Keys.DPAD_DOWN) {
				C.settings.zoom += .05f;
			} else if (keycode == Keys.Z) {
				C.settings.zoom = 1f;
			}
		}

		// refresh() runs immediately here because it sets the chat's visibility itself; the chat
		// is then forced visible and expanded. It opens only when it is not already expanded, the
		// rename window is hidden and the console is closed.
		if (keycode == Keys.T) {
			if (!chatPanel.expanded && !labelWindow.isVisible() && consolePanel.getParent() == null) {
				hideAll();
				refresh = true;
				refresh();
				chatPanel.setVisible(true);
				chatPanel.expand();
			}
		} else if (keycode == Keys.ENTER) {
			if (chatPanel.isVisible() && chatPanel.expanded) {
				chatPanel.send();
			}
		}

		// BACK, MENU and ESCAPE open the options screen; every key is still passed on to the
		// stage.
		if (keycode == Keys.BACK || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
			// back button
			C.options();
		}

		return stage.keyUp(keycode);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return stage.scrolled(amountX, amountY);
	}

	/**
	 * Starts a drag only when none is active, centering the icon on the pointer. clearActions
	 * cancels a fade-and-remove left over from the previous drop, which would otherwise remove the
	 * re-added icon.
	 */
	public void drag(Draggable draggable) {

		if (this.dragging == null) {

			canDrop = false;
			this.dragging = draggable;
			dragIconLabel.setVisible(false);
			dragIconImage.setDrawable(new TextureRegionDrawable(dragging.dragIcon()));
			dragIcon.setWidth(50);
			dragIcon.setHeight(50);
			stage.screenToStageCoordinates(out.set(Gdx.input.getX(), Gdx.input.getY()));
			dragIcon.setX(out.x - dragIcon.getWidth() / 2f);
			dragIcon.setY(out.y - dragIcon.getHeight() / 2f);
			dragIcon.clearActions();
			stage.addActor(dragIcon);
		}
	}

	/**
	 * Pointer 0 records where the touch began. Any other pointer starts a pinch measured from
	 * pointer 0's down point, not its current position.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {

		boolean handled = false;
		pinching = false;

		if (pointer == 0) {
			mousePos.set(x, y);
		} else {
			pinching = true;
			pinchDistance = mousePos.dst(x, y) * .1f;
			pinchInitialValue = C.settings.zoom;
		}

		try {
			handled = stage.touchDown(x, y, pointer, button);
			// Remembers which actor took the touch; null means the touch went to the world.
			lastTouchedChild = handled ? stage.hit(stage.screenToStageCoordinates(out.set(x, y)).x, out.y, true) : null;
		} catch (NullPointerException e) {
			Ge.log.e("Hud.touchDown() - NullPointerException");
		}

		return handled;
	}

	/**
	 * Pinch zoom is the start zoom times start distance over current distance, so spreading the
	 * fingers lowers the value. For example start 20, now 25, zoom 1 gives 0.8, which is then
	 * clamped to 0.7 to 1.1.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (pinching) {
			longPressAllowed = false;

			if (pointer > 0 && pinchDistance > 0) {

				pinchingTime = .25f;

				float dst = mousePos.dst(x, y) * .1f;

				if (dst > 0) {
					C.settings.zoom = pinchInitialValue * (pinchDistance / dst);
					if (C.settings.zoom < .7f) C.settings.zoom = .7f;
					else if (C.settings.zoom > 1.1f) C.settings.zoom = 1.1f;
				}
			}

			return stage.touchDragged(x, y, pointer);
		} else {
			// A move counts only past a squared distance of 250 (about 16 pixels) from the down
			// point; it also cancels the long press.
			if (mousePos.dst2(x, y) > 250) {
				longPressAllowed = false;
				if (dragging != null) {

					stage.screenToStageCoordinates(out.set(x, y));
					Actor target = hudLayer.hit(out.x, out.y, true);
					dragIcon.setX(out.x - dragIcon.getWidth() / 2);
					dragIcon.setY(out.y - dragIcon.getHeight() / 2);
					canDrop = false;

					if (target instanceof Droppable) {
						if (((Droppable) target).accept(dragging)) {
							canDrop = true;
						}
					}

					// The entity is marked as dropping only when the drop is accepted and the
					// pointer is over bare hudLayer, which update reads to hide the icon and fade
					// the windows.
					if (hudLayer.lastEntity != null) hudLayer.lastEntity.dropping = canDrop && target == hudLayer;

				} else if (C.selected != null) {
					// A selected world entity starts a drag only if the touch began on it and its
					// actions include PICK.
					if (Action.match(C.selected.dnaState.dna.actions, Action.PICK)) {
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
	public boolean mouseMoved(int x, int y) {
		return stage.mouseMoved(x, y);
	}

	/**
	 * Returns false when the game globals are not set up. A pinch release and the pinch cooldown
	 * end the gesture without a tap. The finally block resets long-press state on every exit path,
	 * including the early returns.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		boolean touchUp = false;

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

			if (pinchingTime > 0) return false;

			// Ending a drag hands the item to any Droppable under the pointer, fades the icon out,
			// sets the player's destination from the release point and clears C.crafting. The
			// release still goes to the stage so the widget that started the drag sees it.
			if (dragging != null) {
				stage.screenToStageCoordinates(out.set(x, y));
				Actor target = hudLayer.hit(out.x, out.y, true);
				if (target instanceof Droppable) {
					((Droppable) target).dropped(dragging);
				}
				hudLayer.afterDrop();
				dragIcon.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions.removeActor()));
				dragging = null;
				inputActions.toWorldCoords(x, y, false, C.playerDestination);
				C.crafting = null;
				return stage.touchUp(x, y, pointer, button);
			}

			touchUp = stage.touchUp(x, y, pointer, button);

			// A tap no stage actor handled closes the map if it is open and then acts on the
			// world.
			if (!touchUp) {
				if (mapPanel.isVisible()) {
					mapPanel.hide();
					miniMap.collapse();
				}
				inputActions.click(x, y);
				touchUp = true;
			} else {
				Actor target = lastTouchedChild;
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

	/**
	 * Rebuilds the recipe list each time it is called. With no recipes the list is left empty, and
	 * a window that was already open is closed. Entries are 85 pixels tall and placed from the top
	 * down.
	 */
	public void showRecipes(Entity crafter) {

		boolean wasVisible = craftWindow.isVisible();

		craftWindow.setIcon(C.context.getEntityIcon(crafter));
		craftWindow.setTitle(Ge.translate("hud.ItemsToCraft"));

		if (!craftWindow.isVisible()) craftWindow.setX(hudLayer.getWidth());

		craftWindow.show();

		inventorySelected.hide();
		charWindow.hide();
		refresh = true;

		craftButtons.clear();
		craftHud.clearChildren();

		ArrayList<RecipeHolder> recipes = RecipeHolder.getAllRecipesFrom(crafter, C.player.getContainer());

		if (recipes.isEmpty()) {
			if (wasVisible) craftWindow.hide();
			return;
		}

		float left = 1;
		float y = 1;
		float right = 1;
		float width = craftHud.getWidth() - left - right;

		int size = recipes.size();

		// The list is at least the content height tall, so short lists start at the top. For
		// example, 3 recipes with a content height of 400 give buttons at y 314, 229 and 144.
		craftHud.setHeight(size * 85);
		if (craftHud.getHeight() < craftWindow.getContentHeight()) craftHud.setHeight(craftWindow.getContentHeight());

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
					button.position(left, craftHud.getHeight() - y, width, 85);
					craftHud.addActor(button);

					craftButtons.add(button);
				} else {
					if (recipe.amount != 0) continue;

					y += 85;
					TextureRegion icon = C.context.getEntityIcon(recipe.dna);
					CraftButton button = new CraftButton(this, crafter, recipe, icon);
					button.position(left, craftHud.getHeight() - y, width, 85);
					craftHud.addActor(button);

					craftButtons.add(button);
				}
			}
		}

		craftWindow.layout(craftHud.getHeight());
		// Scrolling resets to the top only when the window was freshly opened.
		if (!wasVisible) craftWindow.windowScroller.setScrollY(0);

	}

	/**
	 * Recipes whose dna ids both have controllers sort by ascending recipePriority. Ties, or a
	 * missing controller, fall back to the dna name.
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

		if (!charWindow.isVisible()) charWindow.setX(hudLayer.getWidth());

		hideAll();
		charWindow.setIcon(C.context.getEntityIcon(C.player));
		charWindow.setTitle("Character");
		charWindow.show();
		charWindow.update(C.player);
	}

	/**
	 * Recomputes the camera focus and window targets. By default the camera follows the player. An
	 * open craft window moves the focus to the crafter and places the player inventory just left
	 * of it. An open selected inventory shows the viewed entity unless that is the equipped item.
	 * Offsets add up, so inventory plus craft window gives (2.65, 2.65).
	 */
	private void refresh() {
		refresh = false;

		inventoryPlayer.setY(10);
		craftWindow.setY(10);
		focused = C.player;

		if (craftWindow.isVisible()) {
			inventoryPlayer.tx = craftWindow.tx - inventoryPlayer.getWidth() - 5;
			focused = C.crafterSelected;
		} else {
			inventoryPlayer.tx = stage.getWidth() - inventoryPlayer.getWidth() - paddingRight;
		}

		if (inventorySelected.isVisible()) {
			if (C.viewing != equippedButton.item) focused = C.viewing;
		}

		cameraOffset.set(0, 0);

		if (inventoryPlayer.isVisible()) cameraOffset.add(1.25f, 1.25f);
		if (craftWindow.isVisible()) cameraOffset.add(1.4f, 1.4f);
		if (inventorySelected.isVisible()) cameraOffset.add(-.5f, -.5f);

		// Chat exists only online. It is collapsed, then shown when nothing is selected or when
		// neither the action window nor the selected inventory is open.
		if (C.session != null && C.session.isOnlineMode()) {
			if (chatPanel.isVisible()) chatPanel.collapse();
			chatPanel.setVisible(C.selected == null || (!actionWindow.isVisible() && !inventorySelected.isVisible()));
		} else {
			chatPanel.setVisible(false);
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
		labelWindow.setY(hudLayer.getHeight() + labelWindow.getHeight());
		labelWindow.show();
		hideActions();
	}

	public void showWavesCompleted() {
		WavesCompletedPanel panel = new WavesCompletedPanel();
		panel.getColor().a = 0;
		panel.setX((stage.getWidth() - panel.getWidth()) / 2f);
		panel.setY((stage.getHeight() - panel.getHeight()) / 2f);
		panel.addAction(Actions.fadeIn(1));
		stage.addActor(panel);
	}

	/**
	 * Highlights the actor only when the current tutorial step matches this action and dna,
	 * restoring the previous highlight's alpha. Returns whether the highlight was applied.
	 */
	public boolean helperOn(Actor actor, byte action, Dna dna) {
		if (helper != null && helper.is(action, dna)) {
			if (highlighted != null) highlighted.getColor().a = 1;
			highlighted = actor;
			return true;
		}
		return false;
	}

	public void helperOff(byte action, Dna dna) {
		if (helper != null && helper.is(action, dna)) {
			if (highlighted != null) highlighted.getColor().a = 1;
			highlighted = null;
		}
	}

	/**
	 * Sizes the box to the text width plus 40 pixels and 60 pixels high, centers it, adds it to
	 * the stage once, and runs the given action on the whole group.
	 */
	public void showMessage(String msg, com.badlogic.gdx.scenes.scene2d.Action action) {

		messageLabel.setText(msg);

		messageGroup.setWidth(messageLabel.getPrefWidth() + 40);
		messageGroup.setHeight(60);
		messageGroup.setX((stage.getWidth() - messageGroup.getWidth()) / 2f);
		messageGroup.setY((stage.getHeight() - messageGroup.getHeight()) / 2f);

		messageGroup.setVisible(true);

		messageLabel.setWidth(messageGroup.getWidth());
		messageLabel.setHeight(messageGroup.getHeight());

		messageGroupBg.setWidth(messageGroup.getWidth());
		messageGroupBg.setHeight(messageGroup.getHeight());
		messageGroupBg.layout();

		if (messageGroup.getParent() == null) stage.addActor(messageGroup);

		if (action != null) messageGroup.addAction(action);
	}

	/**
	 * The red overlay fades over 10 s and the death message over 6 s; both are removed from the
	 * stage when done.
	 */
	public void showDeadEffect() {
		blood.getColor().a = 1;
		messageLabel.getColor().a = 1;
		blood.addAction(Actions.sequence(Actions.fadeOut(10f), Actions.removeActor()));
		stage.addActor(blood);

		showMessage(Ge.translate("hud.DeadMessage"), Actions.sequence(Actions.fadeOut(6f), Actions.removeActor()));
	}

	public void setPaused(boolean paused) {
		if (paused) {
			// Alpha starts at 0 so the pause message fades in.
			messageGroup.getColor().a = 0;
			showMessage(Ge.translate("hud.Paused"), Actions.fadeIn(0.5f));
		} else {
			if (messageGroup.getParent() != null) messageGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
		}
	}

	/**
	 * Stats answering our own request are shown at once. Unrequested stats are held, and the
	 * objectives button pulses until it is clicked.
	 */
	public void showLevelStats(LevelStats stats) {
		if (requestedStats) {
			requestedStats = false;
			objectivesButton.getColor().a = 1;
			pendingStats = null;
			levelStatsPanel.show(stats);
		} else {
			pendingStats = stats;
		}
	}

	public void hideLevelStats() {
		objectivesButton.setTouchable(Touchable.enabled);
		levelStatsPanel.setVisible(false);
	}

	/**
	 * Fetches on a new thread so the request does not stall the frame loop. The text is handed
	 * over through motd, which update shows. A non-success status leaves it unset, and exceptions
	 * are only printed.
	 */
	public void showMessageOfTheDay() {

		new Thread() {
			@Override
			public void run() {

				try {
					Response response = Renrevex.get(C.webUrl + "/motd.txt");
					if (response.status == Response.SUCCCESS) {
						motd = response.response;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

}
