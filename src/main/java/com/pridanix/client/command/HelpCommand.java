/*
 * Console command that takes no parameters and, when run, asks the engine's shared commander to
 * list every registered command.
 */
package com.pridanix.client.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;

public class HelpCommand extends Command implements CommandHelper {

    @Override public String getParamsHelp() {
        return "";
    }

    @Override public String getUsageHelp() {
        return "Show command list";
    }

    @Override public void execute(String[] request) {
        Ge.commander.listCommands();
    }
}
