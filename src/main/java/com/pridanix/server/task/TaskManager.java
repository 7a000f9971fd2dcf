/*
 * Holds one reusable task object per kind of player request for a single actor, creating each on
 * first use, and tracks which one is currently running. Each public request method goes through
 * start, which resets the idle counter, marks a still-connecting actor for a group update and asks
 * the task to init itself from the request. If init accepts, the actor's tasks are stopped and
 * this task becomes current; if not, the actor gets a DENIED reaction. update then drives the
 * current task every tick until its execute reports completion, and stop lets it clean up early.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Act;
import com.pridanix.api.player.Craft;
import com.pridanix.api.player.Drop;
import com.pridanix.api.player.Equip;
import com.pridanix.api.player.Modify;
import com.pridanix.api.player.Move;
import com.pridanix.api.player.Recipes;
import com.pridanix.api.player.Transfer;
import com.pridanix.server.entity.Entity;
import com.pridanix.types.Reaction;

public class TaskManager {

    /**
     * Each task field holds a single instance that is created on the first request of its kind and
     * reused for every later one, so its state is whatever the most recent init left in it.
     */
    private CraftTask craftTask;
    private DragTask dragTask;
    private DropTask dropTask;

    private EquipTask equipTask;
    private EvadeTask evadeTask;

    private ExtractTask extractTask;
    private FollowTask followTask;

    private ModifyTask modifyTask;
    private MoveTask moveTask;

    private PickTask pickTask;
    private RecipesTask recipesTask;

    private RotateTask rotateTask;
    private SwitchTask switchTask;

    /**
     * The task now running, or null when idle; update and stop act only on this one.
     */
    private Task<?> task;
    private final Entity actor;

    private TransferTask transferTask;
    private ViewTask viewTask;

    public TaskManager(Entity actor) {
        this.actor = actor;
    }

    public Task<?> currentTask() {
        return task;
    }

    public void move(Move request) {
        if (moveTask == null) {
            moveTask = new MoveTask();
        }
        start(moveTask, request);
    }

    public void view(Act request) {
        if (viewTask == null) {
            viewTask = new ViewTask();
        }
        start(viewTask, request);
    }

    public void drop(Drop request) {
        if (dropTask == null) {
            dropTask = new DropTask();
        }
        start(dropTask, request);
    }

    /**
     * Shared path for every request method; the type parameter ties the request type to the task
     * type, so a Move can only reach a Task<Move>.
     */
    private <T> void start(Task<T> task, T request) {
        // Any request counts as activity, so the idle counter restarts at 0.
        actor.idle = 0;
        // A player that was still connecting becomes visible now, not at its next group tick.
        actor.requestUpdateGroup |= actor.connecting;
        actor.connecting = false;
        // init both validates the request and may already start side effects such as walking
        // towards a target; only when it returns true is stopTasks called and the field replaced,
        // so a rejected request leaves the task field unchanged.
        if (task.init(actor, request)) {
            actor.stopTasks();
            // Assigned after stopTasks, so the new task is stored after whatever that call does to
            // the previous one.
            this.task = task;
        } else {
            // The denial names the actor's own id as the reaction's subject.
            actor.react(Reaction.DENIED, actor.id);
        }
    }

    /**
     * Called every tick with the elapsed time; clearing the field when execute returns true stops
     * further calls until a new request starts a task.
     */
    public void update(float delta) {
        if (task != null && task.execute(actor, delta)) {
            task = null;
        }
    }

    /**
     * When idle no task hook runs; either way the manager ends with no current task.
     */
    public void stop() {
        if (task != null) {
            task.stop(actor);
        }
        task = null;
    }

    public void equip(Equip request) {
        if (equipTask == null) {
            equipTask = new EquipTask();
        }
        start(equipTask, request);
    }

    public void pick(Act request) {
        if (pickTask == null) {
            pickTask = new PickTask();
        }
        start(pickTask, request);
    }

    public void switchDna(Act request) {
        if (switchTask == null) {
            switchTask = new SwitchTask();
        }
        start(switchTask, request);
    }

    public void rotate(Act request) {
        if (rotateTask == null) {
            rotateTask = new RotateTask();
        }
        start(rotateTask, request);
    }

    public void evade(Act request) {
        if (evadeTask == null) {
            evadeTask = new EvadeTask();
        }
        start(evadeTask, request);
    }

    public void modify(Modify request) {
        if (modifyTask == null) {
            modifyTask = new ModifyTask();
        }
        start(modifyTask, request);
    }

    public void craft(Craft request) {
        if (craftTask == null) {
            craftTask = new CraftTask();
        }
        start(craftTask, request);
    }

    public void transfer(Transfer request) {
        if (transferTask == null) {
            transferTask = new TransferTask();
        }
        start(transferTask, request);
    }

    public void recipes(Recipes request) {
        if (recipesTask == null) {
            recipesTask = new RecipesTask();
        }
        start(recipesTask, request);
    }

    /**
     * drag and extract take the same Drop request shape as drop but run their own task types.
     */
    public void drag(Drop request) {
        if (dragTask == null) {
            dragTask = new DragTask();
        }
        start(dragTask, request);
    }

    public void extract(Drop request) {
        if (extractTask == null) {
            extractTask = new ExtractTask();
        }
        start(extractTask, request);
    }

    public void follow(Act request) {
        if (followTask == null) {
            followTask = new FollowTask();
        }
        start(followTask, request);
    }
}
