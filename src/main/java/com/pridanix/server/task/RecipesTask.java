/*
 * Walks the actor to a crafter entity and, once it is in reach, sends that crafter's recipes. init
 * resolves the crafter and records its position as the walk target, and execute is polled until it
 * returns true.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Recipes;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class RecipesTask implements Task<Recipes> {

    private Entity crafter;
    private float targetRadius;
    private int targetX;
    private int targetY;

    @Override
    public boolean init(Entity me, Recipes request) {
        boolean result = true;
        crafter = S.entity(request.crafterId);
        if (crafter == null) {
            Log.notFound(getClass(), me, request.crafterId);
            result = false;
        } else {
            targetX = crafter.posX;
            targetY = crafter.posY;
            targetRadius = crafter.radius;
            // No walk is started when the actor asks for its own recipes or is already in reach.
            if (crafter.id != me.id && !me.inActionRange(crafter)) {
                me.move(targetX, targetY, true);
            }
        }
        return result;
    }

    @Override
    public boolean execute(Entity me, float delta) {
        boolean result = false;
        if (!crafter.active) {
            result = true;
        } else if (me.inActionRange(targetX, targetY, targetRadius)) {
            if (me.inActionRange(crafter)) {
                me.sendRecipes(crafter.id);
                result = true;
            } else if (crafter.dna.speed > 0) {
                targetX = crafter.posX;
                targetY = crafter.posY;
                me.move(targetX, targetY, true);
            }
        }
        return result;
    }

    @Override
    public void stop(Entity me) {

    }
}
