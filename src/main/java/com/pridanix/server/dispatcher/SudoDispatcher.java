/*
 * Lets a moderator run console commands from the client. The first slash is stripped, mk commands
 * get the moderator's player id appended, and the line goes to Ge.commander. A CommandException's
 * message is sent back on SUDO.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;
import com.pridanix.server.user.User;
import com.pridanix.api.M;

public class SudoDispatcher implements Dispatcher<ChatMessage> {

	@SuppressWarnings("null")
	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		Session session = S.isSigned(messenger, data.id, "SudoDispatcher");
		if(session == null) return;

		// only moderators may run commands
		if (session.userRole != User.ROLE_MODERATOR) {
			Ge.log.v("User not allowed to run commands: "+session.username);
			return;
		}

		// replaceFirst removes the first slash wherever it is, so '/mk tree' becomes 'mk tree'.
		String commandLine = data.text.replaceFirst("/", "");

		try {
			if (commandLine.startsWith("mk")) {
				// For example, 'mk tree' from player 7 runs as 'mk tree 7'.
				commandLine += " "+session.player.id;
			}
			Ge.commander.execute(commandLine);
		} catch (CommandException e) {
			// The incoming message is reused as the reply, with its text replaced by the error.
			data.text = e.getMessage();
			messenger.send(M.SUDO, data);
		}
	}
}
