package com.pridanix.client.dispatcher.auth;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.security.AccessDenied;

public class AccessDeniedDispatcher implements Dispatcher<AccessDenied> {
	@Override
	public void dispatch(Messenger messenger, int type, AccessDenied data) {
		// 5 no world, 4 entity missing or inactive, 3 entity not controlled by this session.
		Ge.log.v("Access denied: " + data.code);
	}
}
