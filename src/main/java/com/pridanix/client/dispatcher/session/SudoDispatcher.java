package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.client.C;

public class SudoDispatcher implements Dispatcher<ChatMessage> {
	@Override
	public void dispatch(Messenger messenger, int type, ChatMessage data) {
		// The server answers a failed command with its error text.
		Ge.log.s(data.text);
		if (C.hud != null) {
			C.hud.chatPanel.addMessage(data.text);
		}
	}
}
