/*
 * Moves items from a container, or from wherever they lie, into a stash container or into the
 * acting entity itself. init resolves source, target and the list of items from the request ids,
 * checks that the target can take the first item, chooses the entity whose position decides range
 * and starts walking there if it is too far. execute waits tick by tick until the actor is in
 * range, then picks every listed item into the requested slot and flags states and inventories for
 * broadcast. It ends without moving anything if the first item has become inactive.
 */
package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.api.inventory.InventorySlot;
import com.pridanix.api.player.Transfer;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

import java.util.ArrayList;

public class TransferTask implements Task<Transfer> {

    /**
     * Entity whose position decides range: the source container, or without one the first item's
     * owner, or the item itself when it has no owner.
     */
    private Entity container;
    private Entity firstItemToPick;
    private Entity from;
    /**
     * Refilled on every init because TaskManager reuses one instance for all transfers.
     */
    private final ArrayList<Entity> items = new ArrayList<>();
    private int slotToPut;
    private Entity target;

    @Override
    public boolean init(Entity me, Transfer request) {
        //check args
        if (request.fromId >= 0) {
            from = S.entity(request.fromId);
            if (from == null) {
                Log.notFound(getClass(), me, request.fromId);
                return false;
            }
            if (from.dna.container == null) {
                Log.e(getClass(), me, "is not a container", from);
                return false;
            }
        } else {
            from = null;
        }
        // A negative toId makes the actor itself the receiver.
        if (request.toId >= 0) {
            target = S.entity(request.toId);
            if (target == null) {
                Log.notFound(getClass(), me, request.toId);
                return false;
            }
            // The target needs a container flagged as stash; a plain container is rejected.
            if ((target.dna.container == null || !target.dna.container.stash)) {
                Log.e(getClass(), me, "cannot stash", target);
                return false;
            }
        } else {
            target = me;
        }

        // The slot is passed unchanged to pick and is not checked here.
        slotToPut = request.toSlot;

        // Check Items targeted to transfer
        items.clear();
        if (request.itemId >= 0) {
            //check item
            Entity item = S.entity(request.itemId);
            if (item == null) {
                Log.notFound(getClass(), me, request.itemId);
                return false;
            }
            // With a source given, the item must be owned directly by it; without one any existing
            // item id is accepted.
            if (from != null && item.owner != from) {
                Log.e(getClass(), me, "item is not inside", from);
                return false;
            }
            items.add(item);
        } else {
            if (from == null) {
                Log.e(getClass(), me, "cannot transfer (from is null) to", target);
                return false;
            }
            //transfer all slot items
            InventorySlot<Entity> slot = from.inventory().slots.get(request.fromSlot);
            for (Entity item : slot.items) {
                items.add(item);
            }
        }
        // Only the slot path can leave the list empty, so from is always set when this logs.
        if (items.isEmpty()) {
            Log.e(getClass(), from, "has no items to transfer");
            return false;
        }
        //check compatibility
        firstItemToPick = items.get(0);
        if (!target.canPick(firstItemToPick)) {
            Log.e(getClass(), target, "cannot receive to ", firstItemToPick);
            return false;
        }

        //custom container or ground
        if (from == null) {
            if (firstItemToPick.owner == null) {
                container = firstItemToPick;
            } else {
                container = firstItemToPick.owner;
            }
        } else {
            container = from;
        }

        //is in range
        if (!me.inActionRange(container)) {
            Ge.log.v(me + " cannot pick " + firstItemToPick + " " + container + " is not in range");
            me.move(container.posX, container.posY, true);
        }
        return true;
    }

    @Override
    public boolean execute(Entity me, float delta) {
        boolean result = false;
        if (!firstItemToPick.active) {
            result = true;
        } else if (me.inActionRange(container)) {
            for (Entity item : items) {
                target.pick(item, slotToPut);
                item.requestForceBroadcastStates = true;
            }
            target.requestBroadcastStates = true;
            target.requestUpdateInventory = true;

            // With a source the reaction names the receiving target; without one it names the
            // first item.
            if (from != null) {
                from.requestBroadcastStates = true;
                from.requestUpdateInventory = true;
                me.react(Reaction.PICK, target.id);
            } else {
                me.react(Reaction.PICK, firstItemToPick.id);
            }

            result = true;
        }
        return result;
    }

    @Override
    public void stop(Entity me) {
    }
}
