/*
 * Console command that sets the authorizer's auto-create-user flag. Only the exact argument "auto"
 * enables it; any other value, including "manual", disables it. It then logs the resulting mode.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class UserCreationCommand extends Command implements CommandHelper {
	@Override
	protected void execute(String[] request) throws CommandException {
		boolean autoCreateUser = "auto".equals(getString(request, 1));
		S.userAuthorizer.setAutoCreateUser(autoCreateUser);
		Ge.log.s("Auto-create users mode: "+(autoCreateUser?"auto":"manual"));
	}

	@Override  
	public String getParamsHelp() {
		return "auto|manual";
	}

	@Override  
	public String getUsageHelp() {
		return "Auto-create users on first login";
	}
}
