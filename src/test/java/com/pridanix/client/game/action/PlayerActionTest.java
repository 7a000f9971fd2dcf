/*
 * Checks that each player action, executed against a target entity, sends a message that survives
 * a write and read through the wire serializer for its data type. A stub messenger does that round
 * trip and stores the decoded message and its type in two fields. The helper run sets the target,
 * executes the action, checks the type and returns the decoded message. C.playerId and C.messenger
 * are set before any action runs, and the decoded messages carry that player id.
 */
package com.pridanix.client.game.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Act;
import com.pridanix.api.player.Craft;
import com.pridanix.api.player.Equip;
import com.pridanix.api.player.Modify;
import com.pridanix.api.player.Recipes;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.serializer.GameSerializers;
import com.renrevex.ge.data.Serializer;
import com.renrevex.ge.messenger.Messenger;

import java.nio.ByteBuffer;

import org.junit.Test;

/** Each action's message goes through its wire serializer, as the server reads it. */
public class PlayerActionTest {

	/**
	 * One set of serializers, looked up by data type, both encodes and decodes every message the
	 * stub receives.
	 */
	private final GameSerializers wire = new GameSerializers();
	/**
	 * Written by the stub messenger and read back by run, so each call only sees the last message
	 * sent.
	 */
	private int sentType;
	private Object received;

	/**
	 * The caller casts the returned object to the message class it expects for that type.
	 */
	private Object run(PlayerAction action, Entity target, int type) {
		action.target = target;
		action.execute();
		assertEquals(type, sentType);
		return received;
	}

	private static Entity entity(int id) {
		Entity entity = new Entity();
		entity.id = id;
		return entity;
	}

	@Test
	public void actionsSendWhatTheServerDispatchersRead() {
		C.playerId = 1;
		C.messenger = new Messenger() {
			@Override
			public void send(int dataType, Object data) {
				// Each message is written into a fresh buffer, checked as complete, then read into
				// a newly allocated object, so the assertions see what a reader gets rather than
				// the sent object.
				Serializer<Object> serializer = wire.get(dataType);
				ByteBuffer buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
				serializer.write(data, buffer);
				assertTrue(serializer.canRead(buffer));
				received = serializer.alloc();
				serializer.read(received, buffer);
				// Recorded only after a successful read, so a failed decode leaves the type check
				// in run to fail.
				sentType = dataType;
			}

			@Override
			public void close() {
			}

			@Override
			public void render() {
			}
		};
		Entity target = entity(7);

		// ActDispatcher: 8 view, 4 switch dna, 16 rotate.
		int[] bits = {8, 4, 16};
		// All three actions send type 21 and differ only in the action bits, matched by index
		// against bits.
		PlayerAction[] acts = {Hud.VIEW, Hud.SWITCH, Hud.ROTATE};
		for (int i = 0; i < acts.length; i++) {
			Act act = (Act) run(acts[i], target, 21);
			assertEquals(1, act.id);
			assertEquals(7, act.targetId);
			assertEquals(bits[i], act.action);
		}

		Recipes recipes = (Recipes) run(Hud.RECIPES, target, 22);
		assertEquals(1, recipes.id);
		assertEquals(7, recipes.crafterId);

		Dna dna = new Dna();
		dna.id = 300;
		// The float coordinates arrive as whole numbers rounded to nearest: 3.6 becomes 4, and 4.4
		// also becomes 4, which rules out truncation.
		Craft craft = (Craft) run(new CraftAction(dna, 1, 3.6f, 4.4f, true, 2), target, 23);
		assertEquals(7, craft.crafterId);
		assertEquals(300, craft.dnaToCraftId);
		assertEquals(4, craft.x);
		assertEquals(4, craft.y);
		assertTrue(craft.pick);
		assertEquals(2, craft.amount);
		assertEquals(1, craft.recipe);

		// Equipping names the slot; stripping (slot 0) names the inventory slot, -1 for any.
		Equip equip = (Equip) run(Hud.EQUIP_RIGHT_HAND, entity(9), 24);
		assertEquals(9, equip.itemId);
		// Slot 16 is the right hand, and -1 lets the server pick any inventory slot.
		assertEquals(16, equip.equipSlot);
		assertEquals(-1, equip.toSlot);
		// Equip slot 0 strips the item into inventory slot 3.
		equip = (Equip) run(new EquipAction(3, (byte) 0), entity(9), 24);
		assertEquals(0, equip.equipSlot);
		assertEquals(3, equip.toSlot);

		// The modifier entity 5 is sent alongside the target 7 and the acting player 1.
		Modify modify = (Modify) run(new ModifyAction(entity(5)), target, 29);
		assertEquals(1, modify.id);
		assertEquals(7, modify.targetId);
		assertEquals(5, modify.modifierId);
	}
}
