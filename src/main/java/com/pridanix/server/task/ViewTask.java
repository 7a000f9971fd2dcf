/*
 * Has the actor walk up to an entity, then makes that entity broadcast its content items and
 * answers with a VIEW reaction. init records the target and its position and starts walking if out
 * of range; execute ends once the target is inactive or has been viewed, and re-aims the walk when
 * a mobile target has moved away.
 */
package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

public class ViewTask implements Task<Act> {

    private Entity target;
    /**
     * Last known target position; execute first tests range against this stored point, then
     * against the live entity.
     */
    private int targetX;
    private int targetY;

    @Override
    public boolean init(Entity me, Act request) {
        boolean result = true;
        target = S.entity(request.targetId);
        if (target == null) {
            Log.notFound(getClass(), me, request.targetId);
            result = false;
        } else {
            targetX = target.posX;
            targetY = target.posY;

            // Viewing oneself skips the range check and any movement.
            if (target.id != me.id && !me.inActionRange(target)) {
                Ge.log.v("ViewTask " + me + " not in range (init) for " + target);
                me.move(targetX, targetY, true);
            }
        }
        return result;
    }

    @Override
    public boolean execute(Entity me, float delta) {
        boolean result = false;
        if (!target.active) {
            result = true;
        } else if (me.inActionRange(targetX, targetY, target.radius)) {
            if (me.inActionRange(target)) {
                Ge.log.v("ViewTask " + me + " viewing " + target);
                target.broadcastContentItems();
                me.react(Reaction.VIEW, target.id);
                result = true;
            } else if (target.dna.speed > 0) {
                Ge.log.v("ViewTask " + me + " not in range for " + target);

                targetX = target.posX;
                targetY = target.posY;
                me.move(target.posX, target.posY, true);
            }
        }
        return result;
    }

    @Override
    public void stop(Entity me) {

    }
}
