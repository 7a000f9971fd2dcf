/*
 * Streams terrain to a joining player one chunk per request, in row order. The client names the
 * last chunk it has, and the server sends the next one. Past the last row, it sends the player's
 * states, broadcasts the world state, optionally sends the message of the day, and sends
 * JOIN_COMPLETED.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.Identifiable;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.api.M;

public class TerrainQueryDispatcher implements Dispatcher<TerrainQuery> {

	@Override
	public void dispatch(Messenger messenger, int dataType, TerrainQuery data) {
		Entity player = S.world.entities.get(data.id);
		// only the player's own session; isSigned would refuse a returning player not yet active
		if (player == null || player.session == null || player.session.messenger != messenger) {
			return;
		}

		// x moves one past the last received chunk. With 4 chunks, a query of (3,1) gives (4,1),
		// which wraps below to (0,2).
		int x = data.x + 1;
		int y = data.y;

		// Negative coordinates are dropped, but a first query of (-1,0) becomes (0,0) and passes.
		if (x < 0 || y < 0) {
			return;
		}

		if (x >= S.world.chunks) {
			x = 0;
			y++;
		}

		// Once y reaches chunks the stream is complete. For example, a query of (3,3) with 4
		// chunks gives y 4.
		if (y < S.world.chunks) {
			messenger.send(M.TERRAIN_CHUNK, S.world.terrain[y][x]);
		} else {
			// all chunks sent: push states and signal start
			player.sendAllStates(messenger);
			S.sessions.broadcast(M.WORLD_STATE, S.world.worldState);
			Identifiable identifiable = new Identifiable(player.id);
			
			if (S.sendMessageOfTheDay) {
				messenger.send(M.MOTD, identifiable);
			}
			messenger.send(M.JOIN_COMPLETED, identifiable);
		}
	}

}
