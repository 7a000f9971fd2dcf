/*
 * Sends the join reply to the current session: an authorized reply goes to onJoin, and any other
 * reply passes its message key to onError.
 */
package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.client.C;

public class JoinDispatcher implements Dispatcher<JoinResponse> {
	@Override
	public void dispatch(Messenger messenger, int type, JoinResponse join) {
		if (join.authorized) {
			C.session.onJoin(join);
		}
		else {
			C.session.onError(join.message);
		}
	}
}
