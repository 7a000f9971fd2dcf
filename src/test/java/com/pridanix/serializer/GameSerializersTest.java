/*
 * Round-trips messages through GameSerializers. roundTrip writes into a fixed-size buffer and
 * requires the first byte to be the type id and canRead to accept the buffer. It then reads into a
 * fresh alloc() object and requires the read to leave the position at 0. The first test compares
 * chosen fields per message; the second shows that a DnaState's Dna comes back as the instance
 * registered in DnaMap.
 */
package com.pridanix.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.api.Identifiable;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.api.dna.Container;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Recipe;
import com.pridanix.api.player.Craft;
import com.pridanix.api.player.Recipes;
import com.pridanix.api.player.Transfer;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.world.LevelStats;
import com.pridanix.api.world.WorldState;
import com.renrevex.ge.data.Serializer;

import java.nio.ByteBuffer;

import org.junit.Test;

/** Each message goes through the serializer GameSerializers registers for its id and back. */
public class GameSerializersTest {

	private final GameSerializers serializers = new GameSerializers();

	private Object roundTrip(int type, Object data) {
		Serializer<Object> serializer = serializers.get(type);
		// Each round trip gets its own buffer of BUFFER_SIZE, so nothing is left over from an
		// earlier message.
		ByteBuffer buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
		serializer.write(data, buffer);
		// get(0) is an absolute read and does not move the position.
		assertEquals(type, buffer.get(0));
		assertTrue(serializer.canRead(buffer));
		Object read = serializer.alloc();
		serializer.read(read, buffer);
		assertEquals("all bytes consumed", 0, buffer.position());
		return read;
	}

	@Test
	public void messagesReadBackWhatWasWritten() {
		ChatMessage chat = new ChatMessage();
		chat.id = 7;
		// The non-ASCII character checks that text survives encoding and decoding.
		chat.text = "héllo";
		ChatMessage chatRead = (ChatMessage) roundTrip(100, chat);
		assertEquals(7, chatRead.id);
		assertEquals("héllo", chatRead.text);

		// A join response keeps its ids, sizes and message key.
		JoinResponse response = new JoinResponse();
		response.userId = 3;
		response.charId = 42;
		response.worldSize = 512;
		response.worldChunks = 4;
		response.message = "error.WrongPassword";
		JoinResponse responseRead = (JoinResponse) roundTrip(3, response);
		assertEquals(42, responseRead.charId);
		assertEquals(4, responseRead.worldChunks);
		assertEquals("error.WrongPassword", responseRead.message);

		Craft craft = new Craft();
		craft.id = 1;
		craft.crafterId = 2;
		craft.dnaToCraftId = 300;
		// A negative x, a dnaToCraftId of 300 that exceeds a byte, and a boolean check sign, width
		// and flag handling.
		craft.x = -5;
		craft.y = 200;
		craft.pick = true;
		craft.amount = 3;
		craft.recipe = 1;
		Craft craftRead = (Craft) roundTrip(23, craft);
		assertEquals(300, craftRead.dnaToCraftId);
		assertEquals(-5, craftRead.x);
		assertTrue(craftRead.pick);
		assertEquals(1, craftRead.recipe);

		Transfer transfer = new Transfer();
		transfer.fromId = 9;
		// Slot -1 must come back negative, so the field keeps its sign.
		transfer.fromSlot = -1;
		transfer.itemId = 11;
		transfer.toId = 12;
		transfer.toSlot = 4;
		Transfer transferRead = (Transfer) roundTrip(27, transfer);
		assertEquals(-1, transferRead.fromSlot);
		assertEquals(12, transferRead.toId);

		Recipes recipes = new Recipes();
		recipes.crafterId = 5;
		recipes.dnas = new short[] { 10, 20 };
		assertArrayEquals(new short[] { 10, 20 }, ((Recipes) roundTrip(22, recipes)).dnas);

		CharState charState = new CharState();
		charState.id = 8;
		charState.name = "Bob";
		charState.username = "bob1";
		CharState charRead = (CharState) roundTrip(10, charState);
		assertEquals("Bob", charRead.name);
		assertEquals("bob1", charRead.username);

		PickState pick = new PickState();
		pick.parentId = -1;
		pick.slot = 3;
		// Equipped slot 16 reads back as equipped.
		pick.equipped = 16;
		PickState pickRead = (PickState) roundTrip(14, pick);
		assertEquals(-1, pickRead.parentId);
		assertTrue(pickRead.isEquipped());

		WorldState world = new WorldState();
		// totalTime is beyond the int range. A time of 725 minutes reads as 12:05, since 725 = 12
		// × 60 + 5.
		world.totalTime = 1234567890123L;
		world.time = 725;
		world.waveState = -1f;
		world.difficulty = 2;
		WorldState worldRead = (WorldState) roundTrip(16, world);
		assertEquals(1234567890123L, worldRead.totalTime);
		assertEquals(12, worldRead.getHours());
		assertEquals(5, worldRead.getMinutes());
		assertEquals(2, worldRead.difficulty);

		LevelStats stats = new LevelStats();
		stats.description = "Survive";
		stats.total = 0.5f;
		stats.completed = true;
		// addItem adds one item; both its value and the list size must come back.
		stats.addItem().value = 3;
		LevelStats statsRead = (LevelStats) roundTrip(31, stats);
		assertEquals("Survive", statsRead.description);
		assertEquals(1, statsRead.items.size());
		assertEquals(3f, statsRead.items.get(0).value, 0f);

		// Type 30 carries just an id.
		assertEquals(77, ((Identifiable) roundTrip(30, new Identifiable(77))).id);
	}

	@Test
	public void dnaAndDnaStateReadBackThroughDnaMap() {
		Dna dna = new Dna();
		dna.id = 300;
		dna.name = "Crate";
		dna.range = 15;
		dna.abundancy = 7;
		dna.container = new Container();
		dna.container.size = 6;
		dna.container.dnas = new short[] { 301 };
		// The nested container and recipe arrays must come back element for element.
		dna.recipes = new Recipe[] { new Recipe() };
		dna.recipes[0].ingredients = new short[] { 2, 301 };

		Dna dnaRead = (Dna) roundTrip(5, dna);
		assertEquals("Crate", dnaRead.name);
		assertEquals(15, dnaRead.range);
		assertEquals(7, dnaRead.abundancy);
		assertEquals(6, dnaRead.container.size);
		assertArrayEquals(new short[] { 301 }, dnaRead.container.dnas);
		assertArrayEquals(new short[] { 2, 301 }, dnaRead.recipes[0].ingredients);

		DnaMap.init(false, null);
		DnaMap.put(dnaRead);
		DnaState state = new DnaState();
		state.id = 4;
		// Written with the original Dna but read back as dnaRead, the instance registered in
		// DnaMap under the same id, not as a copy.
		state.dna = dna;
		assertSame(dnaRead, ((DnaState) roundTrip(9, state)).dna);
	}
}
