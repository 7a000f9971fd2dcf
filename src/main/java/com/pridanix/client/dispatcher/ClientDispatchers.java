/*
 * Registers the handler for each incoming message type id, so the messenger can route each message
 * to the class that applies it to the client.
 */
package com.pridanix.client.dispatcher;

import com.renrevex.ge.messenger.Dispatchers;
import com.pridanix.client.dispatcher.action.ReactDispatcher;
import com.pridanix.client.dispatcher.auth.AccessDeniedDispatcher;
import com.pridanix.client.dispatcher.chat.ChatDispatcher;
import com.pridanix.client.dispatcher.dna.DnaDispatcher;
import com.pridanix.client.dispatcher.dna.RecipesDispatcher;
import com.pridanix.client.dispatcher.session.JoinCompletedDispatcher;
import com.pridanix.client.dispatcher.session.JoinDispatcher;
import com.pridanix.client.dispatcher.session.LeaveDispatcher;
import com.pridanix.client.dispatcher.session.MOTDDispatcher;
import com.pridanix.client.dispatcher.session.PauseDispatcher;
import com.pridanix.client.dispatcher.session.SudoDispatcher;
import com.pridanix.client.dispatcher.state.CharStateDispatcher;
import com.pridanix.client.dispatcher.state.DnaStateDispatcher;
import com.pridanix.client.dispatcher.state.LifeStateDispatcher;
import com.pridanix.client.dispatcher.state.MotionStateDispatcher;
import com.pridanix.client.dispatcher.state.PickStateDispatcher;
import com.pridanix.client.dispatcher.state.PositionStateDispatcher;
import com.pridanix.client.dispatcher.world.LevelStatsDispatcher;
import com.pridanix.client.dispatcher.world.TerrainChunkDispatcher;
import com.pridanix.client.dispatcher.world.WorldStateDispatcher;

public class ClientDispatchers extends Dispatchers {
	public ClientDispatchers() {
		// message type id -> dispatcher
		add(0, new AccessDeniedDispatcher());
		add(4, new ChatDispatcher());
		add(100, new SudoDispatcher());
		add(2, new LeaveDispatcher());
		add(101, new PauseDispatcher());
		add(3, new JoinDispatcher());
		add(18, new JoinCompletedDispatcher());
		add(7, new TerrainChunkDispatcher());
		add(5, new DnaDispatcher());
		add(9, new DnaStateDispatcher());
		add(10, new CharStateDispatcher());
		add(11, new PositionStateDispatcher());
		add(12, new MotionStateDispatcher());
		add(13, new LifeStateDispatcher());
		add(14, new PickStateDispatcher());
		add(22, new RecipesDispatcher());
		add(16, new WorldStateDispatcher());
		add(21, new ReactDispatcher());
		add(31, new LevelStatsDispatcher());
		add(99, new MOTDDispatcher());
	}
}
