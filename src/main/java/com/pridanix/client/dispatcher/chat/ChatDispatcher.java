/*
 * Turns a chat message into "name: text", hands it to the speaking entity's talk, and adds it to
 * the chat panel once a HUD exists.
 */
package com.pridanix.client.dispatcher.chat;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class ChatDispatcher implements Dispatcher<ChatMessage> {
	@Override
	public void dispatch(Messenger messenger, int type, ChatMessage data) {
		Entity user = C.entities.getOrCreate(data.id);
		if (user != null) {
			String msg = user.name+": "+data.text;
			user.talk(msg);
			// Chat can arrive before a HUD is built; the message then reaches only the entity.
			if (C.hud != null) {
				C.hud.chatPanel.addMessage(msg);
			}
		}
	}
}
