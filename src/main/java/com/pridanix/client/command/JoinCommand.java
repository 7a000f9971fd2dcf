/*
 * Console command that ends any running client session, reloads DNA definitions from the data
 * directory, then opens a new session, either to localhost on the default port or to a host and
 * port taken from the request.
 */
package com.pridanix.client.command;

import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.DnaMap;
import com.pridanix.client.C;
import com.pridanix.types.Constants;

public class JoinCommand extends Command implements CommandHelper {

    @Override public void execute(final String[] request) {
        // The console runs in game: the running session ends first, as the options' quit does.
        C.stopSession(true);
        DnaMap.init(false, "data/");

        // Three entries are the command name plus two arguments, so host and port fall back to
        // localhost and the default port, and request[1] and request[2] are passed on.
        if (request.length == 3) {
            C.startSession("localhost", Constants.DEFAULT_PORT, getString(request, 1),
                    getString(request, 2));
        } else {
            C.startSession(getString(request, 1), getInt(request, 2),
                    getString(request, 3), getString(request, 4));
        }
    }

    @Override public String getParamsHelp() {
        return "[host] [port] [world] user password";
    }

    @Override public String getUsageHelp() {
        return "Host and port are optional, if used the game will try to connect to a remote host";
    }
}
