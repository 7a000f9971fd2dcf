/*
 * Replies to a signed session's request with LevelStats for the world. It uses
 * S.levelStatsGenerator when one is set and an empty LevelStats otherwise, and tags the result
 * with the request id.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.Identifiable;
import com.pridanix.api.world.LevelStats;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;
import com.pridanix.api.M;

public class LevelStatsRequestDispatcher implements Dispatcher<Identifiable> {

	@SuppressWarnings("null")
	@Override
	public void dispatch(Messenger messenger, int dataType, Identifiable data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;

		LevelStats levelStats;
		if (S.levelStatsGenerator == null) {
			levelStats = new LevelStats();
		} else {
			levelStats = S.levelStatsGenerator.generateStats(S.world);
		}

		levelStats.id = data.id;

		// Sent through the session's messenger rather than the messenger argument.
		session.messenger.send(M.LEVEL_STATS, levelStats);
	}

	/**
	 * Initialized at construction, before any dispatch reads it, even though it is declared after
	 * the method.
	 */
	private final String dispatcherName = getClass().getSimpleName();

}
