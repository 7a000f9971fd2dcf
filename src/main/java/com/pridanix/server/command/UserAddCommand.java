/*
 * Adds a player account from a username and a password argument. It opens the user store under
 * S.directoryData and rejects a name that is already found. Otherwise it fills a new User with the
 * next id, the player role and an MD5 digest of the password, then adds it, saves and closes. I/O
 * failures surface as CommandException.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.CommandHelper;
import com.renrevex.ge.utils.MD5;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import java.io.IOException;

public class UserAddCommand extends Command implements CommandHelper {
	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = new UserDao(S.directoryData);
		try {
			String username = getString(request, 1);
			String password = getString(request, 2);
			dao.open();
			User user = dao.find(username);
			if(user!=null) {
				// Closed before throwing so the duplicate path does not leave the store open.
				dao.close();
				throw new CommandException("User "+username+" already exists");
			}
			else {
				User newUser = new User();
				newUser.id=dao.nextId();
				newUser.role = User.ROLE_PLAYER;
				newUser.username = username;
				// Only the digest is stored on the User, not the raw password.
				newUser.passwordHash = MD5.digest(password);
				dao.add(newUser);
				dao.save();
				
				Ge.log.s("User added: "+username);
			}
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data",e);
		}
	}

	@Override
	public String getParamsHelp() {
		return "username password";
	}

	@Override
	public String getUsageHelp() {
		return "Add a new user";
	}
}
