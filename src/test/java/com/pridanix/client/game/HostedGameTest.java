/*
 * Plays a two-player session in one test: the host client starts a multiplayer game from the level
 * chooser, which serves it from the same process, a DiscoveryClient must hear it announced, and
 * joinGuest then connects a bare ClientSocketMessenger as the second player. The guest has no game
 * loop of its own, so untilBoth and play call guest.render() between host frames to read its
 * messages. guestGot holds one text line per received message, and the test waits for particular
 * lines to know what the guest saw. shows is static and also used by GameSessionTest.
 */
package com.pridanix.client.game;

import static com.pridanix.client.ClientTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.api.player.Move;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.state.PositionState;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.IntroScreen;
import com.pridanix.client.game.screen.LevelChooserScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.serializer.GameSerializers;
import com.pridanix.server.S;
import com.pridanix.server.TestServer;
import com.pridanix.types.Constants;
import com.renrevex.ge.discovery.DiscoveryClient;
import com.renrevex.ge.discovery.DiscoveryServer;
import com.renrevex.ge.discovery.ServerInfo;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.types.ClientSocketMessenger;
import com.renrevex.ge.utils.MD5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** A game hosted from the level chooser, found on the network and joined by a second player. */
public class HostedGameTest {

	/**
	 * Lines in arrival order; it is cleared before the host walks so the later wait only matches
	 * messages sent after that.
	 */
	final List<String> guestGot = new CopyOnWriteArrayList<>();
	ClientSocketMessenger guest;
	/**
	 * Stays -1 until the join response gives the guest's character id, which every terrain query
	 * then carries.
	 */
	int guestId = -1;

	/** A second player: a bare messenger on 9091 that answers the join hand-shake and records what it gets. */
	void joinGuest() {
		guest = new ClientSocketMessenger("127.0.0.1", 9091);
		guest.setSerializers(new GameSerializers());
		Dispatchers dispatchers = new Dispatchers();
		// One handler for each type from 0 to 101, so every message the guest gets is recorded
		// whatever its type.
		for (int type = 0; type <= 101; type++) {
			dispatchers.add(type, (m, t, data) -> {
				// The join response sends the first terrain query at (-1, 0); each terrain chunk
				// received sends another query with that chunk's x and y.
				if (data instanceof JoinResponse) {
					guestId = ((JoinResponse) data).charId;
					query(-1, 0);
				} else if (data instanceof TerrainChunk) {
					query(((TerrainChunk) data).x, ((TerrainChunk) data).y);
				}
				if (data instanceof PositionState) {
					PositionState position = (PositionState) data;
					guestGot.add(t + " " + position.id + " " + position.x + ":" + position.y);
				} else {
					// For example a MotionState for id 5 under type 12 is recorded as "12 5", a
					// chat "hi" under type 4 as "4 hi", and anything else as its type alone, such
					// as "18".
					guestGot.add(t + (data instanceof MotionState ? " " + ((MotionState) data).id : data instanceof ChatMessage ? " " + ((ChatMessage) data).text : ""));
				}
			});
		}
		guest.setDispatchers(dispatchers);
		JoinRequest request = new JoinRequest();
		request.user = "guest";
		// The password goes as its MD5 digest; type 1 carries the request, and the reply is read
		// only when guest.render() runs.
		request.passwordHash = MD5.digest("pw");
		request.versionCode = 2;
		guest.send(1, request);
	}

	void query(int x, int y) {
		TerrainQuery query = new TerrainQuery();
		query.id = guestId;
		query.x = x;
		query.y = y;
		guest.send(6, query);
	}

	/** Host frames (which run the hosted server) with the guest's messenger read in between. */
	void untilBoth(BooleanSupplier condition) throws InterruptedException {
		until(() -> {
			guest.render();
			return condition.getAsBoolean();
		}, 30);
	}

	static boolean shows(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			// && binds tighter than ||: an actor matches if it is a Label with exactly this text,
			// or a Group with a matching descendant.
			if (actor instanceof Label && text.contentEquals(((Label) actor).getText()) || actor instanceof Group && shows((Group) actor, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One guest read per host frame, so neither side gets far ahead of the other.
	 */
	void play(int frames) {
		for (int i = 0; i < frames; i++) {
			guest.render();
			frames(1);
		}
	}

	@Test
	public void hostedGameIsAnnouncedJoinedAndSharedByTwoPlayers() throws Exception {
		// as the launchers do, with the broadcast kept on this machine
		System.setProperty("pridanix.broadcast", "127.0.0.1");
		// Read after the property is set, so announcements go to the loopback address.
		S.broadcastAddress = DiscoveryServer.getBroadcastAddress();
		start(false, "host");
		untilScreen(MainScreen.class);
		click("main.StartGame");
		untilScreen(IntroScreen.class);
		click("intro.Story");
		untilScreen(LevelChooserScreen.class);
		click("levels.Multiplayer");
		click("levels.Difficulty.Easy");
		untilScreen(GameScreen.class);
		assertTrue(S.server.isServing());

		DiscoveryClient discovery = new DiscoveryClient();
		discovery.init(Constants.DISCOVERY_PORT);
		new Thread(discovery).start();
		// Discovery listens on its own thread until a server is heard, then stops; the first entry
		// heard must be map1 at 127.0.0.1.
		until(() -> !discovery.getServers().isEmpty(), 20);
		discovery.stop();
		ServerInfo heard = discovery.getServers().get(0);
		assertEquals("map1 127.0.0.1", heard.level + " " + heard.address);

		joinGuest();
		// The guest is moved only after it has received a message of type 18.
		untilBoth(() -> guestGot.contains("18"));
		// the guest stands where the host stands and walks a few steps; the host sees it
		com.pridanix.server.entity.Entity host = S.world.entities.get(C.playerId);
		com.pridanix.server.entity.Entity walker = S.world.entities.get(guestId);
		int x = host.positionState.x;
		int y = host.positionState.y;
		// The walker is put on the host's tile, and moves are aimed three tiles out from there.
		TestServer.place(walker, x, y);
		Move move = new Move();
		move.id = guestId;
		// Up to eight directions 45 degrees apart, stopping at the first that moves the walker:
		// i=0 aims at (x+3, y), i=1 at (x+2, y+2) since 3 times cos 45 rounds to 2, i=2 at (x,
		// y+3); each try gets 60 frames.
		for (int i = 0; i < 8 && walker.positionState.x == x && walker.positionState.y == y; i++) {
			move.x = x + Math.round(3 * MathUtils.cosDeg(i * 45));
			move.y = y + Math.round(3 * MathUtils.sinDeg(i * 45));
			guest.send(20, move);
			play(60);
		}
		untilBoth(() -> {
			Entity seen = C.entities.get(guestId);
			// The host's client must name the entity "guest", and its rounded position must equal
			// the server tile the walker moved to.
			return seen != null && "guest".equals(seen.name) && (walker.positionState.x != x || walker.positionState.y != y)
					&& Math.round(seen.posX) == walker.positionState.x && Math.round(seen.posY) == walker.positionState.y;
		});

		// the host walks; the guest sees it
		guestGot.clear();
		int[] at = {host.positionState.x, host.positionState.y};
		for (int i = 0; i < 8 && at[0] == host.positionState.x && at[1] == host.positionState.y; i++) {
			// Touches 150 pixels from (512, 340) in the same eight directions until the host's
			// tile changes, 30 frames each.
			touch(512 + 150 * MathUtils.cosDeg(i * 45), 340 + 150 * MathUtils.sinDeg(i * 45));
			play(30);
		}
		assertNotEquals(at[0] + ":" + at[1], host.positionState.x + ":" + host.positionState.y);
		// on the way, or where it stopped
		untilBoth(() -> guestGot.contains("12 " + C.playerId) || guestGot.contains("11 " + C.playerId + " " + host.positionState.x + ":" + host.positionState.y));

		ChatMessage chat = new ChatMessage();
		chat.id = guestId;
		chat.text = "hi host";
		// Type 4 sends chat; the host shows it as the guest entity's label "guest: hi host".
		guest.send(4, chat);
		untilBoth(() -> C.entities.get(guestId).label != null && "guest: hi host".equals(C.entities.get(guestId).label.getText().toString()));
		// T opens the chat panel, where the received line must be listed; the typed line ends with
		// a newline to send it, and the guest records it as "4 hello guest".
		key(Keys.T);
		assertTrue(shows(C.hud.chatPanel, "guest: hi host"));
		type("hello guest\n");
		untilBoth(() -> guestGot.contains("4 hello guest"));
		// The guest is closed before checking that the host logged no errors.
		guest.close();
		assertEquals("[]", errors.toString());
	}
}
