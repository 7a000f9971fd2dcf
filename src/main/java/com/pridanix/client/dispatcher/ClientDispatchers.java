/*
 * Builds the table the messenger uses to route each incoming server message, by its type id, to
 * the client handler for that message. Every handler is registered in the constructor, so a new
 * instance is complete and ready to dispatch. Each type id is mapped to one fresh handler
 * instance. The handlers cover session control (join, leave, pause, access, sudo, message of the
 * day), chat, world and terrain data, entity state updates, recipes, level stats and actions.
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
import com.pridanix.api.M;

public class ClientDispatchers extends Dispatchers {
	public ClientDispatchers() {
		// message type id -> dispatcher
		add(M.ACCESS_DENIED, new AccessDeniedDispatcher());
		add(M.CHAT, new ChatDispatcher());
		add(M.SUDO, new SudoDispatcher());
		add(M.LEAVE, new LeaveDispatcher());
		add(M.PAUSE, new PauseDispatcher());
		add(M.JOIN_RESPONSE, new JoinDispatcher());
		add(M.JOIN_COMPLETED, new JoinCompletedDispatcher());
		add(M.TERRAIN_CHUNK, new TerrainChunkDispatcher());
		add(M.DNA, new DnaDispatcher());
		add(M.DNA_STATE, new DnaStateDispatcher());
		add(M.CHAR_STATE, new CharStateDispatcher());
		add(M.POSITION_STATE, new PositionStateDispatcher());
		add(M.MOTION_STATE, new MotionStateDispatcher());
		add(M.LIFE_STATE, new LifeStateDispatcher());
		add(M.PICK_STATE, new PickStateDispatcher());
		add(M.RECIPES, new RecipesDispatcher());
		add(M.WORLD_STATE, new WorldStateDispatcher());
		// Action messages are routed by the ACT id to the handler that plays entity reactions.
		add(M.ACT, new ReactDispatcher());
		add(M.LEVEL_STATS, new LevelStatsDispatcher());
		add(M.MOTD, new MOTDDispatcher());
	}
}
