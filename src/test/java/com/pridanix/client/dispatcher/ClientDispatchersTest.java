/*
 * Drives the client's message dispatchers directly, with no connection: each test builds a message
 * object, hands it to the dispatcher registered for its numeric type with a null messenger, and
 * then checks the shared static client state in C. The @Before method gives every test a fresh
 * entity table of 256 and resets C.playerId, so entities made by one test are not seen by the
 * next. Tests that need a session, a translator or an empty HUD set those static fields themselves
 * before dispatching.
 */
package com.pridanix.client.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrevex.ge.Ge;
import com.renrevex.ge.i18n.Translate;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.api.session.Pause;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.state.PositionState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.GameSession;

import org.junit.Before;
import org.junit.Test;

public class ClientDispatchersTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so every test gets its own
	 * dispatcher table.
	 */
	private final ClientDispatchers dispatchers = new ClientDispatchers();

	@Before
	public void entities() {
		C.entities = new Entities(256);
		C.playerId = -1;
	}

	/**
	 * The same number selects the dispatcher and is passed on to it, so each handler sees the type
	 * it was registered under.
	 */
	private void dispatch(int type, Object data) {
		dispatchers.get(type).dispatch(null, type, data);
	}

	@Test
	public void stateMessagesUpdateTheEntityTheyName() {
		Dna dna = new Dna();
		dna.id = 3;
		DnaState dnaState = new DnaState();
		dnaState.id = 7;
		dnaState.dna = dna;
		PositionState position = new PositionState();
		position.id = 7;
		position.set(12, 34);
		LifeState life = new LifeState();
		life.id = 7;
		life.health = 55;
		CharState chr = new CharState();
		chr.id = 7;
		chr.name = "Ann";
		MotionState motion = new MotionState();
		motion.id = 7;
		motion.destX = 20;
		// The pick state goes to another entity, so entity 7 lacks one of the four states it
		// needs and stays loading (activation needs the game context).
		PickState pick = new PickState();
		pick.id = 8;
		pick.parentId = 7;
		pick.slot = 2;

		// Types as used here: 9 DNA, 11 position, 13 life, 10 character, 12 motion and 14 pick;
		// the first state sent for id 7 creates that entity in C.entities.
		dispatch(9, dnaState);
		dispatch(11, position);
		dispatch(13, life);
		dispatch(10, chr);
		dispatch(12, motion);
		dispatch(14, pick);

		// Entity 7 got five states but no pick state, which went to entity 8, so it is expected to
		// be still inactive.
		Entity entity = C.entities.get(7);
		assertFalse(entity.active);
		assertSame(dna, entity.dnaState.dna);
		assertEquals(34, entity.positionState.y);
		assertEquals(55, entity.lifeState.health);
		assertEquals("Ann", entity.charState.name);
		assertEquals(20, entity.motionState.destX);
		assertEquals(2, C.entities.get(8).pickState.slot);
		// Entity 8 counts as inside a container because its pick state names parent 7.
		assertTrue(C.entities.get(8).pickState.isInsideContainer());
		// The entity keeps copies: the serializer reuses its message objects.
		position.x = 99;
		assertEquals(12, entity.positionState.x);
	}

	@Test
	public void aStateForARemovedEntityBringsItBack() {
		LifeState life = new LifeState();
		life.id = 5;
		dispatch(13, life);
		// The count is taken while entity 5 exists; after removing it and sending the same life
		// state again, an equal count shows the entity was brought back.
		int count = C.entities.count();
		C.entities.get(5).remove();

		dispatch(13, life);

		assertEquals(count, C.entities.count());
	}

	@Test
	public void refusedJoinShowsTheTranslatedReason() {
		// A fresh translator is installed so the dispatcher and the assertion both translate the
		// key with it.
		Ge.translate = new Translate();
		C.session = new GameSession();
		C.session.active = true;
		JoinResponse join = new JoinResponse();
		join.authorized = false;
		join.message = "error.ServerFull";

		dispatch(3, join);

		assertFalse(C.session.active);
		// The expected text goes through the same translation call, so the test holds whatever the
		// key translates to.
		assertEquals(Ge.translate("error.ServerFull"), C.session.lastError);
	}

	@Test
	public void pauseWhileJoiningIsKeptWithoutAHud() {
		// No HUD exists while joining, yet the pause must still be recorded in C.paused.
		C.hud = null;
		C.paused = false;
		Pause pause = new Pause();
		pause.paused = true;

		dispatch(101, pause);

		assertTrue(C.paused);
		// C.paused is static and shared, so it is put back for later tests.
		C.paused = false;
	}
}
