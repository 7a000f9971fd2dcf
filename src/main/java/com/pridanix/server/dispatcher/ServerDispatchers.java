/*
 * Builds the server's message routing table. Each M message type is registered with the dispatcher
 * object that handles it, so incoming messages of that type reach that object.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatchers;
import com.pridanix.api.M;

public class ServerDispatchers extends Dispatchers {
	
	/**
	 * Each dispatcher is created once here and reused for every message of its type, so any fields
	 * it holds persist across calls, as EntityQueryDispatcher's Leave does.
	 */
	public ServerDispatchers() {
		add(M.JOIN, 			new JoinRequestDispatcher());
		add(M.CHAT, 			new ChatBroadcaster());
		// SUDO carries chat-formatted command text, which SudoDispatcher runs only for moderators.
		add(M.SUDO, 		new SudoDispatcher());
		add(M.LEAVE, 			new LeaveBroadcaster());
		add(M.QUERY_ENTITY, 			new EntityQueryDispatcher());
		add(M.QUERY_TERRAIN, 			new TerrainQueryDispatcher());
		add(M.DNA_STATE, 			new DnaStateBroadcaster());
		add(M.CHAR_STATE, 		new CharStateBroadcaster());
		add(M.MOVE, 		new MoveDispatcher());
		add(M.ACT, 		new ActDispatcher());
		add(M.MODIFY, 		new ModifyDispatcher());
		add(M.RECIPES, 		new RecipesDispatcher());
		add(M.CRAFT, 		new CraftDispatcher());
		add(M.EQUIP, 		new EquipDispatcher());
		add(M.DROP, 		new DropDispatcher());
		add(M.DRAG, 		new DragDispatcher());
		add(M.TRANSFER, 		new TransferDispatcher());
		add(M.EXTRACT,			new ExtractDispatcher());
		add(M.LEVEL_STATS_REQUEST, 		new LevelStatsRequestDispatcher());
	}

}
