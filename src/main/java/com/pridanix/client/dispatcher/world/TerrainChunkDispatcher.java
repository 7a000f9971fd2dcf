/*
 * Stores each received terrain chunk in the client's vision grid, updates load progress and sends
 * a terrain query for that chunk's coordinates through one reused query object; nothing happens
 * without vision.
 */
package com.pridanix.client.dispatcher.world;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.client.C;
import com.pridanix.api.M;

public class TerrainChunkDispatcher implements Dispatcher<TerrainChunk> {

	TerrainQuery query = new TerrainQuery();

	@Override
	public void dispatch(Messenger msg, int type, TerrainChunk data) {
		if (C.vision != null) {
			C.vision.terrain[data.y][data.x] = data;
			// Percent from the chunk's row-major index, truncated by integer division: with 4
			// chunks per side, x=1 and y=2 give (2*4+1)*100/16 = 56.
			C.vision.terrainLoadProgress = (data.y * C.vision.chunks + data.x) * 100 / (C.vision.chunks * C.vision.chunks);
			query.id = C.playerId;
			query.x = data.x;
			query.y = data.y;
			// request the terrain data for the received chunk
			msg.send(M.QUERY_TERRAIN, query);
		}
	}

}
