/*
 * Lets a signed session change its own player's dna. The state is applied to session.player and
 * logged, and then the player's stored dnaState, not the raw message, is broadcast to the
 * sessions.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.DnaState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.api.M;

public class DnaStateBroadcaster implements Dispatcher<DnaState> {
	
	private final String dispatcherName = getClass().getSimpleName();

	@Override
	public void dispatch(Messenger messenger, int dataType, DnaState data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		// The target comes from the session rather than from a lookup by data.id.
		Entity player = session.player;

		player.setDnaState(data);
		Ge.log.v(player+" changed dna to: "+data.dna.name);
		S.sessions.broadcast(M.DNA_STATE, player.dnaState);

	}

}
