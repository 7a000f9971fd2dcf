/*
 * Spawns an entity of a named DNA at an existing entity's position, only while a game is running.
 * The command validates the name and looks up the target entity itself, then hands the creation to
 * S.game.runQueue as a Runnable instead of changing the world directly.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

public class SpawnCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) throws CommandException {
		if(S.game==null) {
			Ge.log.s("Start game before calling this");
		}
		else {
			final String name = getString(request, 1);
			// An unknown name fails here, before anything is queued.
			if(!DnaMap.contains(name)) {
				throw new CommandException("Can't find DNA with name: "+name);
			}
			
			int id = -1;
			// The id is read only when exactly three tokens are given; with any other count it
			// stays -1 and nothing is spawned, while "spawn name 5" targets entity 5.
			if(request.length==3) {
				id = getInt(request, 2);
			}

			final Entity entity;
			if(id>=0) {
				entity = S.entity(id);
			}
			else {
				entity = null;
			}
			
			// A negative id, or a null result from S.entity, ends the command silently.
			if(entity!=null) {
				Runnable run = new Runnable() {
					@Override
					public void run() {
						// The DNA and position are read when the Runnable runs, not when it is
						// queued.
						Dna dna = DnaMap.get(name);
						int x = entity.positionState.x;
						int y = entity.positionState.y;
						Entity create = S.world.entities.create(dna, x, y);
						Ge.log.s("Created "+dna.name+" @ "+create.positionState.x+":"+create.positionState.y+" health:"+create.lifeState.health);
					}
				};
				S.game.runQueue.add(run);
			}
		}

	}

	@Override  
	public String getParamsHelp() {
		return "[dna] [entity-id]";
	}

	@Override  
	public String getUsageHelp() {
		return "Create a new entity with [dna] @ [entity-id]'s position";
	}
}
