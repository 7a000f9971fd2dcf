/*
 * Exercises the protocol end to end. Each Client opens a ClientSocketMessenger to the server on a
 * free loopback port, and the test thread pumps both sides by hand: first every client messenger,
 * then the game by 0.05 s per frame. Clients record each message as its type number plus a few
 * fields, so assertions match strings such as "21 id 3 chestId". Setup adds a banned user, a
 * pending user and a moderator. The tests check the join refusals and the data sent after a join,
 * a long run of player requests that change entities, and that a connection that never joined
 * cannot act for a player.
 */
package com.pridanix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.api.Identifiable;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.api.player.Act;
import com.pridanix.api.player.Craft;
import com.pridanix.api.player.Drop;
import com.pridanix.api.player.Equip;
import com.pridanix.api.player.Modify;
import com.pridanix.api.player.Move;
import com.pridanix.api.player.Recipes;
import com.pridanix.api.player.Transfer;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.api.session.Leave;
import com.pridanix.api.state.CharState;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.serializer.GameSerializers;
import com.pridanix.server.entity.Entity;
import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.ClientSocketMessenger;
import com.renrevex.ge.utils.MD5;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Every request of the protocol, from ClientSocketMessengers on loopback to a GameServer. */
public class ServerNetworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The single Game is installed as S.game in setup and rendered directly by frame(). No game
	 * thread is started.
	 */
	private final Game game = new Game();
	/**
	 * Every Client adds itself here, so frame() pumps it and teardown closes it.
	 */
	private final List<Client> clients = new ArrayList<Client>();
	private int port;

	/** A connected client that answers the join hand-shake and records what it receives. */
	private class Client {
		final ClientSocketMessenger messenger;
		final List<String> received = new ArrayList<String>();
		JoinResponse response;
		/**
		 * Stays -1 until an authorized join response supplies the player's entity id.
		 */
		int charId = -1;

		Client() {
			messenger = new ClientSocketMessenger("127.0.0.1", port);
			messenger.setSerializers(new GameSerializers());
			Dispatchers dispatchers = new Dispatchers();
			// Registers the same recording dispatcher for every type from 0 to 101.
			for (int type = 0; type <= 101; type++) {
				dispatchers.add(type, new Dispatcher<Object>() {
					@Override
					public void dispatch(Messenger m, int type, Object data) {
						receive(type, data);
					}
				});
			}
			messenger.setDispatchers(dispatchers);
			// Renders the new messenger and then the server once, so the connection is taken up
			// before the first send.
			messenger.render();
			S.server.render(6f);
			clients.add(this);
		}

		void receive(int type, Object data) {
			String text = String.valueOf(type);
			if (data instanceof JoinResponse) {
				response = (JoinResponse) data;
				// Join responses record authorized and message, for example "3 true null" on
				// success, which the ordering check looks for.
				text += " " + response.authorized + " " + response.message;
				if (response.authorized) {
					charId = response.charId;
					// After a successful join the client queries terrain at (-1, 0), and it
					// answers each arriving chunk with a query for that chunk's coordinates.
					send(6, query(-1, 0));
				}
			} else if (data instanceof TerrainChunk) {
				TerrainChunk chunk = (TerrainChunk) data;
				send(6, query(chunk.x, chunk.y));
			} else if (data instanceof Act) {
				Act act = (Act) data;
				// Acts record actor, action and target, such as "21 7 3 9".
				text += " " + act.id + " " + act.action + " " + act.targetId;
			} else if (data instanceof ChatMessage) {
				text += " " + ((ChatMessage) data).text;
			}
			received.add(text);
		}

		TerrainQuery query(int x, int y) {
			TerrainQuery query = new TerrainQuery();
			query.id = charId;
			query.x = x;
			query.y = y;
			return query;
		}

		void send(int type, Object data) {
			messenger.send(type, data);
		}

		JoinResponse join(String user, String password, int version) {
			// Clearing the old response makes the wait below return on this reply, not an earlier
			// one.
			response = null;
			JoinRequest request = new JoinRequest();
			request.user = user;
			request.passwordHash = MD5.digest(password);
			// The version is sent as a byte. The tests use 2 to be accepted and 1 to get
			// error.UpdateRequired.
			request.versionCode = (byte) version;
			send(1, request);
			until(() -> response != null);
			return response;
		}

		Entity player() {
			// Reads the server's world directly, so it is valid only after an authorized join has
			// set charId.
			return S.world.entities.get(charId);
		}

		boolean got(String text) {
			// Matches the whole recorded line, so "18" matches only a type 18 message with no
			// extra fields.
			return received.contains(text);
		}

		void act(Entity target, int action) {
			Act act = new Act();
			act.id = charId;
			act.targetId = target.id;
			act.action = (byte) action;
			send(21, act);
		}

		void drop(int type, Entity target, int x, int y) {
			Drop drop = new Drop();
			drop.id = charId;
			drop.targetId = target.id;
			drop.x = x;
			drop.y = y;
			// The caller picks the message type. The tests send 25, 26 and 28 with these same
			// fields.
			drop.fromSlot = -1;
			send(type, drop);
		}

		void equip(Entity item, int slot) {
			Equip equip = new Equip();
			equip.id = charId;
			equip.itemId = item.id;
			equip.equipSlot = (byte) slot;
			equip.toSlot = -1;
			send(24, equip);
		}

		void modify(Entity target, Entity modifier) {
			Modify modify = new Modify();
			modify.id = charId;
			modify.targetId = target.id;
			modify.modifierId = modifier.id;
			send(29, modify);
		}

		void move(int x, int y) {
			Move move = new Move();
			move.id = charId;
			move.x = x;
			move.y = y;
			send(20, move);
		}

		void chat(int type, String text) {
			ChatMessage chat = new ChatMessage();
			chat.id = charId;
			chat.text = text;
			send(type, chat);
		}
	}

	@Before
	public void startServer() throws Exception {
		TestServer.setUp(folder.getRoot());
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// After one zero-time server render, S.game is set to this test's own Game, which frame()
		// renders.
		S.startServer(port, false);
		S.server.render(0);
		S.game = game;
		// Role numbers: the join errors show 3 as banned and 0 as pending, and 2 is the moderator
		// role.
		Ge.commander.execute("user-add ban pw");
		Ge.commander.execute("user-role ban 3");
		Ge.commander.execute("user-add pend pw");
		Ge.commander.execute("user-role pend 0");
		Ge.commander.execute("user-add mod pw");
		Ge.commander.execute("user-role mod 2");
	}

	@After
	public void stopServer() {
		for (Client client : clients) {
			// Clients are closed before the server stops, and S.game is cleared so the static
			// state does not leak into later tests.
			client.messenger.close();
		}
		S.server.stop();
		S.game = null;
	}

	private void until(BooleanSupplier condition) {
		// Each try is a whole frame, so the limit is 600 frames of 0.05 s, or 30 s of game time.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			frame();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	private void frame() {
		for (Client client : clients) {
			// Client messengers render first, so their sends are read within the same frame's game
			// render.
			client.messenger.render();
		}
		game.render(0.05f);
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Joins user, then stands it on (x, y) and lets the server see it act. */
	private Client player(String user, int x, int y) {
		// Type 18 is awaited as the end of the join sequence before the entity is placed. The 40
		// frames that follow give 2 s of game time.
		Client client = new Client();
		assertTrue(client.join(user, "pw", 2).authorized);
		until(() -> client.got("18"));
		TestServer.place(client.player(), x, y);
		client.move(x, y);
		frames(40);
		return client;
	}

	@Test
	public void joinIsRefusedUntilAuthorized() {
		Client client = new Client();
		// No world is loaded yet, so even a valid user is refused.
		assertEquals("error.WorldNotStarted", client.join("alice", "pw", 2).message);

		TestServer.flatWorld("net");
		// The refusals come in this order: old version, banned role, pending role, wrong password.
		assertEquals("error.UpdateRequired", client.join("alice", "pw", 1).message);
		assertEquals("error.Banned", client.join("ban", "pw", 2).message);
		assertEquals("error.RolePending", client.join("pend", "pw", 2).message);
		assertEquals("error.InvalidUser", client.join("mod", "wrong", 2).message);

		JoinResponse response = client.join("mod", "pw", 2);
		assertTrue(response.authorized);
		assertEquals(128, response.worldSize);
		// dnas, then the terrain, then the player's states, the world state and the start signal
		until(() -> client.got("18"));
		// Type 5 must arrive before the join response, while the other listed types need only
		// appear somewhere.
		assertTrue(client.received.indexOf("5") < client.received.indexOf("3 true null"));
		assertTrue(client.received.containsAll(List.of("7", "9", "11", "13", "14", "10", "16", "99")));
		assertEquals("mod", client.player().charState.username);
	}

	@Test
	public void playerRequestsChangeTheWorld() throws Exception {
		TestServer.flatWorld("net");
		// The loose items share cell (10, 10), while the furniture, the lamp and the tree stand on
		// nearby cells.
		Entity stick1 = TestServer.create("Stick", 10, 10);
		Entity stick2 = TestServer.create("Stick", 10, 10);
		Entity stone = TestServer.create("Stone", 10, 10);
		Entity berry = TestServer.create("Berry", 10, 10);
		Entity bucket = TestServer.create("Bucket", 10, 10);
		Entity bandage = TestServer.create("Bandage", 10, 10);
		Entity lamp = TestServer.create("Lamp", 11, 10);
		Entity workbench = TestServer.create("Workbench", 10, 8);
		Entity chest = TestServer.create("Chest", 11, 8);
		Entity fence = TestServer.create("Fence", 12, 8);
		Entity tree = TestServer.create("Tree", 12, 10);
		Client alice = player("alice", 12, 12);
		Entity me = alice.player();

		alice.move(10, 10);
		// A move is not instant, so frames are pumped until the player stands on the items.
		until(() -> me.posX == 10 && me.posY == 10);

		// Action 2 picks each item up, and each act waits until the previous item is owned.
		for (Entity item : new Entity[] {stick1, stick2, stone}) {
			alice.act(item, 2);
			until(() -> item.owner == me);
		}
		// Action 8 on the chest is answered with an act whose action is 3, recorded as "21 aliceId
		// 3 chestId".
		alice.act(chest, 8);
		until(() -> alice.got("21 " + me.id + " 3 " + chest.id));
		alice.act(lamp, 4);
		until(() -> "LampOff".equals(lamp.dna.name));
		alice.act(fence, 16);
		until(() -> fence.positionState.rotation == 90);

		Recipes recipes = new Recipes();
		recipes.id = me.id;
		recipes.crafterId = workbench.id;
		// The recipes request carries an empty DNA list, and the type 22 reply is only checked for
		// arrival.
		recipes.dnas = new short[0];
		alice.send(22, recipes);
		until(() -> alice.got("22"));
		Craft craft = new Craft();
		craft.id = me.id;
		craft.crafterId = workbench.id;
		craft.dnaToCraftId = (short) DnaMap.get("Axe").id;
		craft.pick = true;
		craft.amount = 1;
		alice.send(23, craft);
		// Crafting the axe deactivates a stick and the stone and puts the axe first in the
		// player's container.
		until(() -> !stick1.active && !stone.active);
		Entity axe = me.getContainer().get(0);
		assertEquals("Axe", axe.dna.name);

		// Slot 16 equips the axe before the modify on the tree, and slot 0 unequips it while the
		// player keeps ownership.
		alice.equip(axe, 16);
		until(() -> axe.pickState.equipped == 16);
		alice.modify(tree, axe);
		until(() -> tree.lifeState.health < tree.dna.maxHealth);
		alice.equip(axe, 0);
		until(() -> axe.pickState.equipped == 0 && axe.owner == me);

		// Type 25 puts the axe on the ground at (11, 11), type 26 moves it on to (12, 11), and the
		// transfer with fromId -1 then moves it into the chest.
		alice.drop(25, axe, 11, 11);
		until(() -> axe.owner == null && axe.posX == 11 && axe.posY == 11);
		alice.drop(26, axe, 12, 11);
		until(() -> axe.posX == 12);
		Transfer transfer = new Transfer();
		transfer.id = me.id;
		transfer.fromId = -1;
		transfer.fromSlot = -1;
		transfer.itemId = axe.id;
		transfer.toId = chest.id;
		transfer.toSlot = -1;
		alice.send(27, transfer);
		until(() -> axe.owner == chest);

		alice.act(bucket, 2);
		until(() -> bucket.owner == me);
		alice.equip(bucket, 16);
		until(() -> bucket.pickState.equipped == 16);
		// Type 28 with the equipped bucket aimed at (9, 10) fills it with three items, the first
		// one FreshWater.
		alice.drop(28, bucket, 9, 10);
		until(() -> bucket.getContainer().size() == 3);
		assertEquals("FreshWater", bucket.getContainer().get(0).dna.name);

		alice.act(berry, 2);
		until(() -> berry.owner == me);
		// Health is lowered first so that eating the berry visibly raises it, and the act echo
		// with action 13 marks the use.
		me.lifeState.health = 50;
		alice.modify(berry, me);
		until(() -> alice.got("21 " + me.id + " 13 " + berry.id) && me.lifeState.health > 50);

		Client mod = player("mod", 11, 12);
		Entity modPlayer = mod.player();
		modPlayer.lifeState.health = 50;
		alice.act(bandage, 2);
		until(() -> bandage.owner == me);
		// A bandage used on the moderator raises that other player's health.
		alice.modify(modPlayer, bandage);
		until(() -> modPlayer.lifeState.health > 50);

		alice.chat(4, "hello");
		until(() -> mod.got("4 hello"));
		// Type 30 carrying the player's id is answered with a type 31 message.
		alice.send(30, new Identifiable(me.id));
		until(() -> alice.got("31"));

		// The chat command of type 100 has no effect for alice and is applied for the moderator.
		// The five frames give alice's attempt time to take effect if it were going to.
		alice.chat(100, "/ts 3");
		frames(5);
		assertEquals(1f, S.world.timeScale, 0f);
		mod.chat(100, "/ts 3");
		until(() -> S.world.timeScale == 3f);

		// the world state goes out every game minute
		assertTrue(mod.received.stream().filter("16"::equals).count() > 1);
		Leave leave = new Leave();
		leave.charId = me.id;
		alice.send(2, leave);
		// After the leave, only the moderator's session remains, that client receives a type 2
		// message, and alice's entity is inactive.
		until(() -> S.sessions.active.length == 1 && mod.got("2"));
		assertFalse(me.isActive());
	}

	@Test
	public void onlyThePlayersOwnConnectionActsForIt() {
		TestServer.flatWorld("net");
		Entity chest = TestServer.create("Chest", 11, 8);
		Client alice = player("alice", 12, 12);
		Entity me = alice.player();

		// a connection that never joined sends for alice and labels her chest
		Client eve = new Client();
		// eve takes alice's id without ever joining, and the terrain query and both renames carry
		// that id.
		eve.charId = me.id;
		eve.send(6, eve.query(0, 0));
		CharState label = new CharState();
		label.id = chest.id;
		label.name = "eve's";
		eve.send(10, label);
		CharState rename = new CharState();
		rename.id = me.id;
		rename.name = "eve";
		eve.send(10, rename);
		// Only a type 0 message comes back, with no terrain, no state and no start signal, and
		// alice keeps her name.
		until(() -> eve.got("0") || eve.got("18"));
		assertEquals(List.of("0"), eve.received);
		assertEquals("alice", me.charState.name);

		label.name = "mine";
		// The same label sent from alice's own connection is applied, so the earlier refusal
		// depended on the connection, not on the message.
		alice.send(10, label);
		until(() -> chest.charState != null && "mine".equals(chest.charState.name));
	}
}
