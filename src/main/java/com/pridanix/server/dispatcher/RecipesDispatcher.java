/*
 * Hands a Recipes request from a signed-in player to the player's TaskManager; unsigned messages
 * are dropped.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Recipes;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

public class RecipesDispatcher implements Dispatcher<Recipes> {
	
	private final String dispatcherName = getClass().getSimpleName();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Recipes data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		Entity player = session.player;

		player.taskManager.recipes(data);

	}

}
