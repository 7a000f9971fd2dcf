/*
 * Console command that opens the user store in the data directory, logs one line per user with id,
 * username and role name, and then closes the store. An IOException while opening, listing or
 * closing is rethrown as a CommandException.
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

public class UserListCommand extends Command implements CommandHelper {
	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = new UserDao(S.directoryData);
		try {
			dao.open();
			for(User user:dao.listAll()) {
				// User.getRoleString turns the numeric role into the text shown.
				Ge.log.s(user.id+" "+user.username+" "+User.getRoleString(user.role));
			}
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data",e);
		}
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "List users and roles";
	}
}
