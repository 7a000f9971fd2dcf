/*
 * Console command that logs each loaded DNA as "id name", one per line. It does so only while a
 * game is running; otherwise it logs a reminder and returns.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.server.S;

import java.util.Collection;

public class ListDnaCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		if(S.game==null) {
			Ge.log.s("Start game before calling this");
		}
		else {
			Collection<Dna> list = DnaMap.listAll();
			
			for(Dna dna:list) {
				Ge.log.s(dna.id+" "+dna.name);
			}
		}
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "List all dnas";
	}
}
