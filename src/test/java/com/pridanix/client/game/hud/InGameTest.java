package com.pridanix.client.game.hud;

import static com.pridanix.client.ClientTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.DnaMap;
import com.pridanix.client.C;
import com.pridanix.client.game.Picker;
import com.pridanix.client.game.action.ExtractAction;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.renderer.Renderer;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.types.Surface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game actions on the tutorial level, each through the HUD as a user clicks and drags.
 * Things are put beside the player as the debug command mk does.
 */
public class InGameTest {

	@BeforeClass
	public static void play() throws Exception {
		play("in-game");
		// No tutorial tips here: one that completes closes the actions shown (MissionTest has them).
		C.showTutorial = false;
	}

	/** A new game on the tutorial level, with the bag opened and closed. */
	static void play(String profile) throws Exception {
		newGame(false, profile);
		tapped = System.currentTimeMillis();
		// The first request ends the player's connecting; it is seen from the next group update on.
		openBag();
		frames(31);
		click(first(C.hud.hudLayer, BackPackButton.class));
	}

	/** Each test starts with empty hands, no window open and the ground around the player clear. */
	@Before
	public void clear() throws Exception {
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e != null && e.active && e.id != C.playerId && e.dna.surface != Surface.FLOOR && (e.pickState.parentId == C.playerId
					|| e.pickState.parentId < 0 && Math.abs(e.posX - player().posX) < 6 && Math.abs(e.posY - player().posY) < 6)) {
				e.remove();
			}
		}
		C.hud.hideAll();
		until(() -> !player().walking && player().getContainer().isEmpty(), 10);
		frames(5);
	}

	static Entity player() {
		return S.entity(C.playerId);
	}

	/** A new entity at the nearest place where nothing else would be picked with it. */
	static Entity make(String dna) {
		int[] at = spot();
		Entity item = S.world.entities.create(DnaMap.get(dna), at[0], at[1]);
		frames(5);
		return item;
	}

	/**
	 * The nearest place the player can walk to where nothing else would be picked, in sight between
	 * the action panel (left), the bag (right) and the achievement panel (bottom).
	 */
	static int[] spot() {
		for (int r = 1; r < 7; r++) {
			for (int i = 0; i < (2 * r + 1) * (2 * r + 1); i++) {
				int x = player().posX + i % (2 * r + 1) - r, y = player().posY + i / (2 * r + 1) - r;
				Vector2 at = screen(x, y);
				if (S.pathFinder.isValidLocation(player(), x, y) && free(x, y) && at.x > 300 && at.x < 640 && at.y > 100 && at.y < 460) {
					return new int[] {x, y};
				}
			}
		}
		throw new AssertionError("no free place near " + player().posX + ":" + player().posY);
	}

	static boolean free(int x, int y) {
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e != null && e.active && e.id != C.playerId && e.pickState.parentId < 0 && e.dna.surface != 16
					&& Math.abs(e.posX - x) < 2 && Math.abs(e.posY - y) < 2) {
				return false;
			}
		}
		return x != player().posX || y != player().posY;
	}

	static Entity carry(String dna) {
		Entity item = S.world.entities.create(DnaMap.get(dna), player().posX, player().posY);
		player().pick(item);
		frames(5);
		return item;
	}

	static Vector2 screen(float x, float y) {
		Vector3 v = C.hud.camera.project(new Vector3(x, 0, y));
		return new Vector2(v.x, 680 - v.y);
	}

	/** Touches the entity where the picker looks for it, then runs the shown action of that type. */
	static void act(Entity target, Class<?> type) throws Exception {
		select(target);
		run(type);
	}

	static void select(Entity target) throws InterruptedException {
		com.pridanix.client.entity.Entity e = C.entities.get(target.id);
		Vector2 at = screen(e.pos.x + e.radius, e.pos.y - e.radius);
		tap(at.x, at.y);
	}

	static long tapped;

	/**
	 * At a user's pace: two touches on the world within 400 ms (the first also counted from when
	 * the HUD is made) are a double click, and actions within 500 ms of another are refused.
	 */
	static void pause() throws InterruptedException {
		Thread.sleep(Math.max(0, tapped + 500 - System.currentTimeMillis()));
		tapped = System.currentTimeMillis();
	}

	static void tap(float x, float y) throws InterruptedException {
		pause();
		touch(x, y);
	}

	static void run(Class<?> type) throws Exception {
		until(() -> action(type) != null, 10);
		// The buttons slide in.
		frames(6);
		pause();
		click(C.hud.actionWindow.actionMap.get(action(type)));
	}

	static PlayerAction action(Class<?> type) {
		for (PlayerAction action : C.hud.actionWindow.actionMap.keySet()) {
			if (type.isInstance(action) && C.hud.actionWindow.isVisible()) {
				return action;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Actor> T first(Group group, Class<T> type) {
		for (Actor actor : group.getChildren()) {
			T found = type.isInstance(actor) ? (T) actor : actor instanceof Group ? first((Group) actor, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean shows(Actor actor, String text) {
		if (actor instanceof Label) {
			return text.equals(((Label) actor).getText().toString());
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The slot showing the item, once the window shows it. */
	static InventoryButton slot(InventoryWindow window, Entity item) throws InterruptedException {
		InventoryButton[] shown = {null};
		until(() -> {
			for (Actor actor : window.itemsPanel.getChildren()) {
				InventoryButton slot = (InventoryButton) actor;
				if (window.isVisible() && slot.getFirstEntity() != null && slot.getFirstEntity().id == item.id) {
					shown[0] = slot;
				}
			}
			return shown[0] != null;
		}, 10);
		return shown[0];
	}

	static Vector2 centre(Actor actor) {
		return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
	}

	static void openBag() {
		if (!C.hud.inventoryPlayer.isVisible()) {
			click(first(C.hud.hudLayer, BackPackButton.class));
		}
	}

	static int count(String dna) {
		int n = 0;
		for (Entity item : player().getContainer()) {
			n += item.dna.name.equals(dna) ? 1 : 0;
		}
		return n;
	}

	boolean carried(Entity item) {
		return item.pickState.parentId == C.playerId;
	}

	@Test
	public void moveAndPickUp() throws Exception {
		String at = player().posX + ":" + player().posY;
		for (int i = 0; i < 8 && at.equals(player().posX + ":" + player().posY); i++) {
			tap(512 + 150 * MathUtils.cosDeg(i * 45), 340 + 150 * MathUtils.sinDeg(i * 45));
			frames(60);
		}
		assertNotEquals(at, player().posX + ":" + player().posY);
		until(() -> !player().walking, 10);

		Entity stick = make("Stick");
		act(stick, Hud.PICK.getClass());
		until(() -> carried(stick), 10);
		openBag();
		slot(C.hud.inventoryPlayer, stick);
	}

	/** A drop from the bag lands where the pointer is let go, and a dragged ground item moves. */
	@Test
	public void dropAndDrag() throws Exception {
		Entity axe = carry("Axe");
		openBag();
		Vector2 from = centre(slot(C.hud.inventoryPlayer, axe));
		int[] spot = spot();
		Vector2 to = screen(spot[0], spot[1]);
		drag(from.x, from.y, to.x, to.y + 10);
		until(() -> axe.posX == spot[0] && axe.posY == spot[1] && C.entities.get(axe.id).pickState.parentId < 0, 10);
		assertFalse(carried(axe));

		click(first(C.hud.hudLayer, BackPackButton.class));
		select(axe);
		com.pridanix.client.entity.Entity e = C.entities.get(axe.id);
		until(() -> C.selected == e, 10);
		from = screen(e.pos.x, e.pos.y);
		int[] next = spot();
		to = screen(next[0], next[1]);
		drag(from.x, from.y, to.x, to.y + 10);
		until(() -> axe.posX == next[0] && axe.posY == next[1], 10);
		assertFalse(carried(axe));
	}

	@Test
	public void eatFromTheBag() throws Exception {
		Entity berry = carry("Berry");
		player().lifeState.health = 50;
		openBag();
		click(slot(C.hud.inventoryPlayer, berry));
		until(() -> player().lifeState.health > 50, 10);
		assertFalse(berry.exists());
	}

	/** A click in the bag equips, dragging the hand's item onto the bag strips it. */
	@Test
	public void equipAndStrip() throws Exception {
		Entity axe = carry("Axe");
		openBag();
		click(slot(C.hud.inventoryPlayer, axe));
		until(() -> axe.pickState.equipped == 16, 10);
		EquippedItemButton hand = first(C.hud.hudLayer, EquippedItemButton.class);
		until(() -> hand.item != null && hand.item.id == axe.id, 10);
		Vector2 from = centre(hand);
		Vector2 to = centre(first(C.hud.hudLayer, BackPackButton.class));
		drag(from.x, from.y, to.x, to.y);
		until(() -> axe.pickState.equipped == 0 && carried(axe), 10);
	}

	/** The carried axe is offered against the tree until the tree falls into sticks. */
	@Test
	public void attackWithTheAxe() throws Exception {
		Entity tree = make("Tree");
		Entity axe = carry("Axe");
		player().equip(axe, (byte) 16);
		frames(5);
		for (int i = 0; i < 10 && tree.exists(); i++) {
			act(tree, ModifyAction.class);
			frames(60);
		}
		assertFalse(tree.exists());
	}

	/** With the bucket in hand, a touch on water offers to fill it. */
	@Test
	public void extractWaterWithTheBucket() throws Exception {
		Entity bucket = carry("Bucket");
		player().equip(bucket, (byte) 16);
		frames(5);
		int[] shore = shore();
		Vector2 at = screen(shore[0], shore[1]);
		tap(at.x, at.y);
		frames(30);
		until(() -> !player().walking, 10);
		at = screen(shore[2], shore[3]);
		tap(at.x, at.y);
		run(ExtractAction.class);
		until(() -> bucket.getContainer() != null && !bucket.getContainer().isEmpty(), 10);
		assertEquals("FreshWater", bucket.getContainer().get(0).dna.name);
	}

	/** The nearest free place beside water, and that water: where nothing lies to be picked instead. */
	static int[] shore() {
		for (int r = 0; ; r++) {
			for (int i = 0; i < (2 * r + 1) * (2 * r + 1) * 9; i++) {
				int x = player().posX + i / 9 % (2 * r + 1) - r, y = player().posY + i / 9 / (2 * r + 1) - r;
				int wx = x + i % 3 - 1, wy = y + i % 9 / 3 - 1;
				if (S.pathFinder.isValidLocation(player(), x, y) && "Water".equals(S.pathFinder.getDnaAt(wx, wy).name)
						&& new Picker().pick(x, y, C.vision).isEmpty() && new Picker().pick(wx, wy, C.vision).isEmpty()) {
					return new int[] {x, y, wx, wy};
				}
			}
		}
	}

	@Test
	public void recipesAndCraftAtTheWorkbench() throws Exception {
		Entity bench = make("Workbench");
		carry("Stick");
		carry("Stick");
		carry("Stone");
		act(bench, Hud.RECIPES.getClass());
		until(() -> first(C.hud.craftWindow, CraftButton.class) != null, 10);
		CraftButton axe = first(C.hud.craftWindow, CraftButton.class);
		assertEquals("Axe", axe.recipeHolder.dna.name);
		int axes = count("Axe");
		click(first(axe, Button.class));
		until(() -> count("Axe") == axes + 1, 10);
	}

	/** A click in the bag puts the item in the open chest, a double click takes it back. */
	@Test
	public void viewTheChestAndTransferIntoAndOutOfIt() throws Exception {
		Entity chest = make("Chest");
		Entity stone = carry("Stone");
		act(chest, Hud.VIEW.getClass());
		until(() -> C.hud.inventorySelected.isVisible() && C.viewing != null && C.viewing.id == chest.id, 10);
		click(slot(C.hud.inventoryPlayer, stone));
		until(() -> stone.pickState.parentId == chest.id, 10);
		// Each press lasts a frame, long enough for the dragged icon to show over the slot.
		Vector2 inChest = centre(slot(C.hud.inventorySelected, stone));
		pause();
		drag(inChest.x, inChest.y, inChest.x, inChest.y);
		drag(inChest.x, inChest.y, inChest.x, inChest.y);
		until(() -> carried(stone), 10);
	}

	@Test
	public void switchTheLampAndRotateTheFence() throws Exception {
		Entity lamp = make("Lamp");
		act(lamp, Hud.SWITCH.getClass());
		until(() -> lamp.dna.name.equals("LampOff"), 10);
		Entity fence = make("Fence");
		act(fence, Hud.ROTATE.getClass());
		until(() -> fence.positionState.rotation == 90, 10);
	}

	@Test
	public void renameTheChest() throws Exception {
		Entity chest = make("Chest");
		act(chest, Hud.LABEL.getClass());
		LabelWindow window = first(stage().getRoot(), LabelWindow.class);
		click(first(window, TextField.class));
		type("Stash");
		click(first(window, Button.class));
		until(() -> chest.charState != null && "Stash".equals(chest.charState.name), 10);
		until(() -> C.entities.get(chest.id).label != null, 10);
	}

	@Test
	public void inventoriesAndTheCharacterWindow() throws Exception {
		carry("Stone");
		openBag();
		assertTrue(C.hud.inventoryPlayer.isVisible());
		click(first(C.hud.hudLayer, PlayerStatsButton.class));
		CharWindow window = first(C.hud.hudLayer, CharWindow.class);
		assertTrue(window.isVisible());
		assertFalse(C.hud.inventoryPlayer.isVisible());
		assertTrue(shows(window, C.player.lifeState.health + " / 100"));
	}

	/** The minimap opens the map panel; carrying a map shows the terrain on it. */
	@Test
	public void minimapAndMapPanel() throws Exception {
		click(C.hud.miniMap);
		assertTrue(C.hud.mapPanel.isVisible());
		// A touch anywhere closes the map, as a touch on the world.
		pause();
		click(C.hud.miniMap);
		assertFalse(C.hud.mapPanel.isVisible());
		carry("Map");
		until(() -> {
			for (Actor actor : C.hud.miniMap.getChildren()) {
				if (actor.isVisible() && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
						&& ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() == MiniMapTexture.textureRegion) {
					return true;
				}
			}
			return false;
		}, 10);
	}

	/** Two things alone in their layer are painted by distance, the nearer over the farther. */
	@Test
	public void twoEntitiesInALayerArePaintedByDistance() throws Exception {
		int layer = C.entities.get(make("Stone").id).layer;
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e != null && e.active && C.entities.get(e.id) != null && C.entities.get(e.id).layer == layer
					&& Math.abs(e.posX - player().posX) < 20 && Math.abs(e.posY - player().posY) < 20) {
				e.remove();
			}
		}
		frames(5);
		// New ids, so the farther one comes first in the layer.
		while (S.world.entities.getAvailableItemsCount() > 0) {
			S.world.entities.create(DnaMap.get("Stone"), 0, 0);
		}
		S.world.entities.create(DnaMap.get("Stone"), player().posX + 2, player().posY - 2);
		S.world.entities.create(DnaMap.get("Stone"), player().posX - 2, player().posY + 2);
		// The server runs on its own thread: wait until the removals and the two new ones are seen.
		until(() -> C.vision.layers[layer].count == 2, 10);
		com.pridanix.client.entity.Layer shown = C.vision.layers[layer];
		assertTrue(shown.entities[0].viewDistance < shown.entities[1].viewDistance);
	}

	/** A game in its first hour is lit from the first frame. */
	@Test
	public void firstFrameInTheFirstHourIsLit() {
		C.vision.timeOfTheDay = .5f;
		new Renderer(C.hud.camera).render();
		assertNotEquals(0, C.lights.ambientColor.a, 0);
	}

	/** Short gaps in the session, each under five seconds, keep the game. */
	@Test
	public void shortSessionGapsKeepTheGame() {
		for (int i = 0; i < 3; i++) {
			C.session.active = false;
			frames(90);
			C.session.active = true;
			frames(1);
		}
		assertTrue(C.game.getScreen() instanceof GameScreen);
	}
}
