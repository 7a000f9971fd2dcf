/*
 * Registers each server message handler under the numeric data type it serves, and incoming
 * messages are routed by that type.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatchers;

public class ServerDispatchers extends Dispatchers {
	
	public ServerDispatchers() {
		add(1, 			new JoinRequestDispatcher());
		add(4, 			new ChatBroadcaster());
		// Type 100 is also the type SudoDispatcher uses to return command errors to the sender.
		add(100, 		new SudoDispatcher());
		add(2, 			new LeaveBroadcaster());
		add(8, 			new EntityQueryDispatcher());
		add(6, 			new TerrainQueryDispatcher());
		add(9, 			new DnaStateBroadcaster());
		add(10, 		new CharStateBroadcaster());
		add(20, 		new MoveDispatcher());
		add(21, 		new ActDispatcher());
		add(29, 		new ModifyDispatcher());
		add(22, 		new RecipesDispatcher());
		add(23, 		new CraftDispatcher());
		add(24, 		new EquipDispatcher());
		// Types 25, 26 and 28 all carry a Drop payload and differ only in the TaskManager method
		// they reach.
		add(25, 		new DropDispatcher());
		add(26, 		new DragDispatcher());
		add(27, 		new TransferDispatcher());
		add(28,			new ExtractDispatcher());
		add(30, 		new LevelStatsRequestDispatcher());
	}

}
