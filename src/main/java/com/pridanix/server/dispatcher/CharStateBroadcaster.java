/*
 * Applies a client's CharState to an entity, logs the new state name, broadcasts the entity's
 * stored charState through S.sessions, and then has the entity react with RENAME.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.CharState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.types.Reaction;
import com.pridanix.api.M;

public class CharStateBroadcaster implements Dispatcher<CharState> {

	private final String dispatcherName = getClass().getSimpleName();

	@Override
	public void dispatch(Messenger messenger, int dataType, CharState data) {
		// Unknown ids are dropped before any session check is made.
		Entity entity = S.entity(data.id);
		if (entity == null) {
			return;
		}

		// A controlled entity can only be changed by its own signed session. Any other entity can
		// be changed by any messenger whose user data is a Session.
		if (entity.controlled) {
			Session session = S.isSigned(messenger, data.id, dispatcherName);
			if(session == null) return;
		} else if (!(messenger.getUserData() instanceof Session)) {
			// only a signed session may label an entity
			return;
		}
		
		entity.setCharState(data);
		Ge.log.v(entity+"'s state changed to "+entity.charState.name);
		S.sessions.broadcast(M.CHAR_STATE, entity.charState);
		entity.react(Reaction.RENAME, entity.id);

	}

}
