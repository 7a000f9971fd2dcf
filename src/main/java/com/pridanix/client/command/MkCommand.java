/*
 * Console command that spawns an entity from a named DNA at the position of the first active
 * session's player. The name is checked on the console thread, but the DNA lookup, player position
 * and creation happen inside a task added to the game's run queue.
 */
package com.pridanix.client.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

public class MkCommand extends Command implements CommandHelper {

    @Override public void execute(final String[] request)
            throws CommandException {
        // The run queue belongs to the game, so with no game the command logs a message and
        // returns without throwing.
        if (S.game == null) {
            Ge.log.s("Start game before calling this");
            return;
        }

        final String name = getString(request, 1);

        // Unknown names fail here, before anything is queued.
        if (!DnaMap.contains(name)) {
            throw new CommandException("Can't find DNA with name: " + name);
        }

        Runnable run = new Runnable() {
            @Override public void run() {
                Dna dna = DnaMap.get(name);

                // Checked when the task runs rather than when it is queued: with no active session
                // the task creates nothing and logs nothing.
                if (S.sessions.active.length == 0) {
                    return;
                }

                Entity player = S.sessions.active[0].player;

                int x = player.positionState.x;
                int y = player.positionState.y;

                // The new entity is placed at the player's coordinates; the log below reads its
                // position back from the created entity.
                Entity create = S.world.entities.create(dna, x, y);

                Ge.log.s("Created " + dna.name + " @ " + create.positionState.x +
                         ":" + create.positionState.y + " health:" +
                         create.lifeState.health);
            }
        };
        S.game.runQueue.add(run);
    }

    @Override public String getParamsHelp() {
        return "[dna] [entity-id]";
    }

    @Override public String getUsageHelp() {
        return "Create a new entity with [dna] @ [entity-id]'s position";
    }
}
