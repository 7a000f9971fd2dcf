/*
 * Passes the id carried by a join-completed message to the current session.
 */
package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.Identifiable;
import com.pridanix.client.C;

public class JoinCompletedDispatcher implements Dispatcher<Identifiable> {
	@Override
	public void dispatch(Messenger messenger, int type, Identifiable id) {
		// C.session must already be set when this message arrives.
		C.session.onJoinCompleted(id.id);
	}
}
