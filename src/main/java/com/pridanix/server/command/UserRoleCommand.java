/*
 * Sets an existing user's role from a numeric argument and saves the store. The user is looked up
 * by name after the store is opened; a missing user closes it and fails. Any number other than the
 * player, moderator or banned values sets the role to pending. I/O errors surface as
 * CommandException.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import java.io.IOException;

public class UserRoleCommand extends Command implements CommandHelper {
	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = new UserDao(S.directoryData);
		try {
			String username = getString(request, 1);
			dao.open();
			User user = dao.find(username);
			if(user==null) {
				// Closed before throwing so the missing-user path does not leave the store open.
				dao.close();
				throw new CommandException("User "+username+" doesn't exists");
			}
			else {
				// The byte cast keeps only the low 8 bits, so 257 becomes 1.
				byte role = (byte) getInt(request, 2);
				switch (role) {
					case User.ROLE_PLAYER:
						Ge.log.s(username+" role set to PLAYER");
						user.role = role;
						break;
					case User.ROLE_MODERATOR:
						Ge.log.s(username+" role set to MODERATOR");
						user.role = role;
						break;
					case User.ROLE_BANNED:
						Ge.log.s(username+" role set to BANNED");
						user.role = role;
						break;
					// Unmatched values, including out-of-range ones, are stored as ROLE_PENDING
					// rather than rejected.
					default:
						Ge.log.s(username+" role set to PENDING");
						user.role = User.ROLE_PENDING;
				}
				
				// Saving runs for every role value, the pending fallback included.
				dao.save();
			}
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data",e);
		}
	}

	@Override
	public String getParamsHelp() {
		return "username role";
	}

	@Override
	public String getUsageHelp() {
		return "Roles [0 Pending, 1 Player, 2 Moderator, 3 Banned]";
	}
}
