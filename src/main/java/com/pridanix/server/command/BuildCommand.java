/*
 * Deletes and regenerates the world named by the first argument, or "world" when no name is given.
 * If a game is running, it first asks the game to stop and re-enters itself from the stop callback
 * with S.game cleared, so the build path only runs with no game. It then compiles DNA data if
 * needed, loads the DNA map, publishes the new World in S.world, and generates it while a second
 * thread logs progress.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.DnaCompiler;
import com.pridanix.server.S;
import com.pridanix.server.world.World;
import com.pridanix.types.Difficulty;

import java.io.File;

public class BuildCommand extends Command implements CommandHelper {

	@Override
	public void execute(final String[] request) {
		if (S.game != null) {
			// build once the game loop has stopped, so its late save can't touch the new world
			S.game.stop(new Runnable() {
				public void run() {
					S.game = null;
					// On re-entry S.game is null, so this call falls through to the build path
					// instead of stopping again.
					execute(request);
				}
			});
			return;
		}
		S.stopGameThread();
		final String world;
		if(request.length>1) {
			world = getString(request, 1);
		}
		else {
			world = "world";
		}

		S.deleteWorld(world);
		
		try {
			DnaCompiler.compileIfNeeded(new File(S.directoryInternal+"dna"), S.directoryData);
			DnaMap.init(true,S.directoryData);
			final World generating = new World(world);
			// S.world points at the new world before generation finishes.
			S.world = generating;
			new Thread() {
				public void run() {
					// Polls every 500 ms; at progress 40 it logs "Generation progress: 40%".
					while(generating.generationProgress<100) {
						Ge.log.v("Generation progress: "+generating.generationProgress+"%");
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
			// Generation runs on the calling thread, so execute returns only once it ends, always
			// at Hard difficulty.
			generating.generate(Difficulty.Hard);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getParamsHelp() {
		return "[world-name]";
	}

	@Override
	public String getUsageHelp() {
		return "Create a world. Delete the current world if exists.";
	}

	
}
