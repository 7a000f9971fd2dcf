/*
 * Runs one simulated world object on the server: each tick, update() handles pending death or
 * removal, idle timeout and queued broadcasts. It then applies timed health, stamina and speed
 * effects and starvation, and finally moves the object along a thrown path, a walking path, its
 * tasks or its own AI. Most work is deferred through public request flags that other entities set
 * and that update(), broadcastStates() or sendAllStates() consume later, so effects reach clients
 * on the next tick. Containment is kept consistent across owner, inventory and pickState by
 * addToInventory and removeFromInventory. evolve() periodically spawns neighbours, generates items
 * and morphs the object into another DNA. The static scratch vectors, QUERY and leave are shared
 * by every instance and overwritten on each use, so their contents are only meaningful within one
 * call.
 */
package com.pridanix.server.entity;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.inventory.Inventory;
import com.pridanix.api.inventory.InventorySlot;
import com.pridanix.api.player.Act;
import com.pridanix.api.player.Modify;
import com.pridanix.api.player.Recipes;
import com.pridanix.api.session.Leave;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.state.PickState;
import com.pridanix.pathfind.Node;
import com.pridanix.pathfind.Path;
import com.pridanix.server.S;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.server.session.Session;
import com.pridanix.server.task.CraftTask;
import com.pridanix.server.task.FollowTask;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.TaskManager;
import com.pridanix.types.Action;
import com.pridanix.types.Constants;
import com.pridanix.types.EquipSlot;
import com.pridanix.types.Group;
import com.pridanix.types.Reaction;
import com.pridanix.types.Surface;
import com.pridanix.types.Visibility;
import com.pridanix.api.M;

import java.util.ArrayList;

/**
 * Instances are reused: init() must return every field to its default before the object is handed
 * out again, and deactivated() releases contents and references when it leaves the world.
 */
public class Entity extends AbstractEntity {

    /**
     * Seconds between modifier ticks: a modifier with a non-zero amount is applied once each time
     * accumulatedModifiersTimer passes this value.
     */
    private static final float ACCUMULATED_RATE = 1f;
    /**
     * Seconds of lifeTime a starving entity lives outside a container before it loses one point of
     * stamina.
     */
    private static final int STAMINA_DROP_RATE = 60;
    /**
     * Shared query for handleAIDecisions; each decision there sets the same six fields before
     * calling queryTarget, so no setting carries over from a previous decision or entity.
     */
    private static final TargetQuery QUERY = new TargetQuery();

    /**
     * Each modifier tick moves speedModifier this many points toward zero, e.g. -20 returns to 0
     * after four ticks, and speedMultiplier becomes speedModifier / 100 + 1, so -20 gives 0.8.
     */
    private static final int SPEED_MODIFIER_FACTOR = 5;
    /**
     * One Leave message reused for every broadcast from deactivated(); its fields are rewritten
     * before each send.
     */
    private static final Leave leave = new Leave();
    /**
     * 300 seconds of idle time after which a controlled entity's client is disconnected, when idle
     * timeouts are enabled.
     */
    private static final float MAX_IDLE_TIME = 60f * 5;
    /**
     * Scratch vectors for calculateCastMovement: the flight segment start, its end, and the centre
     * of each entity tested against it.
     */
    private static Vector2 v1 = new Vector2();
    private static Vector2 v2 = new Vector2();
    private static Vector2 v3 = new Vector2();
    public final TaskManager taskManager = new TaskManager(this);
    /**
     * Active timed effects on this entity; entries come from alloc() in explode() and modify() and
     * are released by free() in update() once used up.
     */
    private final Modifiers modifiers = new Modifiers();
    /**
     * Set true when something acts on this entity (applyStates, explode, modify) and recomputed by
     * handleAI from starvation and active hours; only awake entities make AI decisions and run
     * tasks.
     */
    public boolean awake;
    /**
     * Random group 0 to 58 drawn whenever the DNA state is applied.
     */
    public byte tickGroup;
    /**
     * Random group 0 to 29 drawn on each init().
     */
    public byte tickUpdateGroup;
    /**
     * Added to the action range when other entities test whether this one is in reach; 0.5 by
     * default and derived from the DNA bounds in applyStates.
     */
    public float radius;
    public float rateTime;
    /**
     * Countdown in seconds to the next AI decision; updateGroup cuts it to at most one second when
     * a session first sees the entity so it reacts soon after becoming visible.
     */
    public float longCycleTime;
    /**
     * Seconds accumulated toward MAX_IDLE_TIME for a controlled entity.
     */
    public float idle;
    public int range2; // sight range * sight range (for optimization)
    public float actionRange2; // action range * action range
    /**
     * When true, update() does nothing until there is a session that has finished connecting,
     * tasks run every tick instead of the AI, and deactivation sends no LEAVE.
     */
    public boolean controlled;
    public boolean connecting;
    /**
     * Deferred work flags: other code sets them and update(), broadcastStates() or sendAllStates()
     * performs the work and clears them on a later pass.
     */
    public boolean requestUpdateGroup;
    public boolean requestBroadcastStates;
    public boolean requestForceBroadcastStates;
    public boolean requestUpdateInventory;
    public boolean requestBroadcastContainer;
    public boolean requestSendRecipes;
    public boolean requestDeath;
    public boolean requestRemoval;
    /**
     * Entity whose id is sent in a CRAFT reaction by sendAllStates; cleared at the end of
     * broadcastStates.
     */
    public Entity requestBroadcastCraftReaction;
    public boolean walking;
    public boolean canReachTarget;
    /**
     * Pending move set by move() and consumed by handleMovement on the next tick; handleMovement
     * also sets it again to re-plan toward the same target.
     */
    private boolean requestMove;
    private boolean requestMoveNear;
    private int requestMoveX;
    private int requestMoveY;
    public Dna dna;
    public InventorySlot<Entity> slot;
    public Entity owner;
    public Dna terrainDna;
    public Entity following;
    /**
     * Bit mask of session ids that currently see this entity, rebuilt by updateGroup; each session
     * id is tested as a bit with (mask & id) == id.
     */
    public long visibleBySessions;
    public Session session;
    public int frameTickCount;
    public int evolveTickCount;
    /**
     * Scale applied to health and stamina of modifiers that modify() puts on this entity; 1 by
     * default.
     */
    public float modifyFactor;
    /**
     * Bit mask of sessions that have received the full state at least once since init(), so
     * updateGroup knows whether a session needs a first full send.
     */
    private long initializedBySessions;
    /**
     * Short AI cycle countdown and the time gathered since the last short cycle, which is passed
     * to the task manager as one step.
     */
    private float shortCycleTime;
    private float shortCycleTimeAccumulated;
    /**
     * Flight data written by cast() onto the item being thrown and read by calculateCastMovement
     * and handleCast; castTarget being non-null is what marks the item as in flight.
     */
    private Entity castSource;
    private Entity castTarget;
    private boolean castItself;
    private boolean castModified;
    private float castSpeed;
    private int requestCrafterId;
    private boolean castSpawned;
    public int lastAppliedRotation;
    /**
     * Time since the last modifier tick, compared with ACCUMULATED_RATE.
     */
    private float accumulatedModifiersTimer;
    private Inventory<Entity> inventory;
    /**
     * Starvation timer, reset each time a stamina point is lost.
     */
    private float lifeTime;
    /**
     * Countdown before the next motion state broadcast; handleMovement and handleCast both use it.
     */
    private float motionStateTimer;
    /**
     * Message objects created on first use and reused for every later decision or reaction.
     */
    private Act act;
    private Modify modify;
    private Act responseAct;
    /**
     * Slot the last cast item came from, tried first by findItemToCast before a full scan.
     */
    private InventorySlot<Entity> lastCastSlot;
    /**
     * Speed bonus or penalty in percent; it decays toward zero and is turned into speedMultiplier
     * when speedAffected is set.
     */
    private int speedModifier;
    private float speedMultiplier;
    private boolean speedAffected;

    @Override
    public void init() {
        // Clears links to DNA, owner, container slot, inventory, targets and session so nothing
        // from the previous use of this object survives.
        dna = null;
        owner = null;
        slot = null;
        inventory = null;
        castTarget = null;
        terrainDna = null;
        following = null;
        visibleBySessions = 0L;
        initializedBySessions = 0L;
        session = null;
        idle = 0;

        accumulatedModifiersTimer = 0;
        modifiers.size = 0;
        speedModifier = 0;
        speedMultiplier = 1;
        speedAffected = false;
        modifyFactor = 1f;
        radius = 0.5f;
        requestBroadcastStates = false;
        requestBroadcastContainer = false;
        requestBroadcastCraftReaction = null;
        requestForceBroadcastStates = false;
        requestUpdateInventory = false;
        requestMove = false;
        requestRemoval = false;
        canReachTarget = true;
        walking = false;
        requestDeath = false;
        taskManager.stop();
        castSource = null;
        castTarget = null;
        lastCastSlot = null;

        // The existing Path is emptied rather than dropped so the same object is reused.
        if (path != null) {
            path.clear();
        }

        tickUpdateGroup = (byte) MathUtils.random(29);
    }


    @Override
    protected void loading() {
    }

    @Override
    public void activated() {
        requestBroadcastStates = true;
        requestUpdateGroup = true;
    }

    @Override
    public void deactivated() {
        // Detaching from the owner first keeps the holder's inventory from pointing at a
        // deactivated item.
        if (owner != null) {
            owner.removeFromInventory(this);
        }
        // Contained items are only flagged; each one disposes itself in its own next update().
        if (inventory != null) {
            ArrayList<Entity> container = inventory.items;
            for (int i = 0; i < container.size(); i++) {
                container.get(i).requestRemoval = true;
            }
            inventory.clear();
            inventory = null;
        }
        taskManager.stop();

        // Only non-controlled entities announce their departure here, with userId 0.
        if (!controlled) {
            leave.charId = id;
            leave.userId = 0;
            S.sessions.broadcast(M.LEAVE, leave);
        }

        modifiers.dispose();
        dna = null;
    }

    @Override
    public void applyStates() {
        // Bit 1 of modifiedStates marks a new DNA state: sight range, radius, action range and
        // inventory are all derived from the DNA, and range 10 gives range2 100.
        if ((modifiedStates & 1) == 1) {
            dna = dnaState.dna;
            range2 = dna.range * dna.range;
            // Bounds of 1 gives radius 0.5; any other bounds is used as the radius, e.g. bounds 2
            // gives radius 2.
            if (dna.bounds == 1) {
                radius = dna.bounds / 2f;
            } else {
                radius = dna.bounds;
            }
            actionRange2 = dna.actionRange * dna.actionRange;
            tickGroup = (byte) MathUtils.random(58);
            // An existing inventory is kept across DNA changes that still have a container; a DNA
            // without a container drops the inventory reference.
            if (dna.container != null) {
                if (inventory == null) {
                    inventory = new Inventory<Entity>(this);
                }
                requestUpdateInventory = true;
            } else {
                inventory = null;
            }
            awake = true;
        }
        // Bit 4 marks a new position state, which is moved into the world grid.
        if ((modifiedStates & 4) == 4) {
            updatePosition(positionState.x, positionState.y);
        }
    }

    /**
     * Rebuilds visibleBySessions from scratch for every active session and sends state to sessions
     * that newly see the entity; hidden entities (inactive, never visible, or stowed unequipped in
     * a container) end with an empty mask.
     */
    public void updateGroup() {
        long oldVisibility = visibleBySessions;
        visibleBySessions = 0;
        requestUpdateGroup = false;
        boolean isVisible = true;

        if (!isActive()) {
            isVisible = false;
        } else if (dna.visibility == Visibility.Never) {
            isVisible = false;
        } else if ((pickState.parentId >= 0) && (pickState.equipped == 0)) {
            isVisible = false;
        }

        // Every session's player is read here, so the session loop needs each active entry to have
        // a player.
        for (int i = 0; i < S.sessions.active.length; i++) {
            Session session = S.sessions.active[i];
            Entity player = session.player;
            if (isVisible) {
                if (dna.visibility == Visibility.Near) {
                    float dx = player.posX - posX;
                    float dy = player.posY - posY;
                    // Near visibility is a square test, VISION_RANGE cells on each axis, not a
                    // circle.
                    if (dx * dx > Constants.VISION_RANGE2 || dy * dy > Constants.VISION_RANGE2) {
                        continue;
                    }
                }

                // Collectable entities are picked up by a player in action range. The
                // pick reaction goes to all sessions, and isVisible is cleared so later sessions
                // in this loop skip the entity.
                if (((dna.group & Group.COLLECTABLE) == Group.COLLECTABLE)
                        && (pickState.parentId < 0)
                        && (castTarget == null)
                        && player.inActionRange(this)
                        && player.pick(this)
                        ) {
                    react(Reaction.PICKED, player.id, true);
                    isVisible = false;
                } else {
                    // First sight by a session since init() gets every state, whatever the DNA.
                    if ((initializedBySessions & session.id) != session.id) {
                        initializedBySessions |= session.id;
                        sendAllStates(session.messenger);

                        if (longCycleTime > 1f) {
                            longCycleTime = 1f;
                        }

                    } else if ((session.id & oldVisibility) != session.id) {
                        if (dna.speed > 0) {
                            sendAllStates(session.messenger);
                        } else {
                            session.messenger.send(M.DNA_STATE, dnaState);
                            session.messenger.send(M.POSITION_STATE, positionState);
                        }

                        if (longCycleTime > 1f) {
                            longCycleTime = 1f;
                        }
                    }
                    visibleBySessions |= session.id;
                }
            }
        }
    }

    /**
     * Order matters: a death requested last tick is resolved first, and removal disposes the
     * entity and skips everything else this tick, so remove() takes effect one tick after it is
     * called.
     */
    @Override
    protected void update(float dt) {
        if (requestDeath) {
            requestDeath = false;
            // Contents are dropped and split products spawned before the entity respawns or is
            // removed.
            split();
            if (dna.respawn != null) {
                respawn();
            } else {
                remove();
            }
        }
        if (requestRemoval) {
            S.world.entities.dispose(id);

        } else {
            if (controlled) {
                // Controlled entities without a session or still connecting are frozen.
                if (session == null || connecting) {
                    return;
                }

                if (S.server != null && S.timeoutByIdle) {
                    idle += dt;
                    if (idle > MAX_IDLE_TIME) {
                        Ge.log.v("Timeout by idle: " + this);
                        S.server.onClientDisconnected(session.messenger);
                        return;
                    }
                }
            }

            // Pending broadcasts are sent before the DNA check below, so they go out even on a
            // tick that ends early.
            if (requestBroadcastStates) {
                broadcastStates();
            }

            if (requestBroadcastContainer) {
                broadcastContentItems();
            }

            if (requestSendRecipes) {
                broadcastRecipes();
            }

            if (dna == null) {
                Ge.log.e("dna is null for " + this);
                return;
            }

            // Modifiers
            {
                boolean canModify = false;
                boolean hasModified = false;
                speedAffected = false;
                int i;

                accumulatedModifiersTimer += dt;
                // Once per second the modifiers with a non-zero amount may apply and the speed
                // modifier decays by SPEED_MODIFIER_FACTOR.
                if (accumulatedModifiersTimer > ACCUMULATED_RATE) {
                    accumulatedModifiersTimer = 0;
                    canModify = true;

                    if (speedModifier < 0) {
                        speedModifier += SPEED_MODIFIER_FACTOR;
                        if (speedModifier > 0) {
                            speedModifier = 0;
                        }
                        speedAffected = true;
                    } else if (speedModifier > 0) {
                        speedModifier -= SPEED_MODIFIER_FACTOR;
                        if (speedModifier < 0) {
                            speedModifier = 0;
                        }
                        speedAffected = true;
                    }
                }

                Modifier modifier;
                for (i = 0; i < modifiers.size; i++) {
                    modifier = modifiers.items[i];
                    // A modifier with amount 0 applies at once on the next tick and is freed right
                    // after; a modifier with amount 3 applies once per second and is freed on the
                    // third application.
                    if (modifier.amount == 0 || canModify) {
                        if (changeLifeState(modifier.health, modifier.stamina)) {
                            hasModified = true;
                        }
                        if (modifier.speed != 0) {
                            speedAffected = true;
                        }
                        modifier.count++;
                    }

                    if (modifier.count >= modifier.amount) {
                        modifiers.free(i);
                        // After free(i) the loop steps back one so index i is checked again rather
                        // than skipped.
                        i--;
                    }
                }

                // starved?
                if (lifeState.health > 0){
                    // Starvation only counts while alive and outside a container: every
                    // STAMINA_DROP_RATE seconds one stamina point is lost.
                    if (dna.starve && !pickState.isInsideContainer()){
                        lifeTime += dt;
                        if (lifeTime > STAMINA_DROP_RATE) {
                            lifeTime = 0;
                            if (changeLifeState(0, -1)) {
                                hasModified = true;
                            }
                        }
                    }
                } else {
                    // At zero health the owner refreshes its states, the death is announced, and
                    // requestDeath is resolved at the start of the next update().
                    if (owner != null){
                        owner.requestBroadcastStates = true;
                    }
                    react(Reaction.DEAD, id);
                    requestDeath = true;
                    walking = false;
                    if (path != null) {
                        path.clear();
                    }
                }

                if (hasModified) {
                    // only send to whom is visible
                    S.sessions.broadcastIfVisible(this, 13, lifeState);
                }

                if (speedAffected) {
                    // Turns the percent modifier into a factor, e.g. speedModifier 50 gives 1.5
                    // and -50 gives 0.5.
                    speedMultiplier = (float) speedModifier / 100 + 1;
                }
            }

            // A thrown item follows its flight and skips walking for the tick.
            if (castTarget != null) {
                handleCast(dt);

            } else if (dna.speed > 0) {
                handleMovement(dt);
            }

            if (controlled) {
                taskManager.update(dt);

            } else if (owner != null) {
                posX = owner.posX;
                posY = owner.posY;
                if (pickState.equipped != 0) {
                    taskManager.update(dt);
                }

            } else {
                // Free entities think only when they are not in flight and can move or chase.
                if (castTarget == null) {
                    if (dna.speed > 0 || dna.chase > 0) {
                        handleAI(dt);
                    }
                }
            }
        }
    }

    /**
     * Brings a dead entity back at a new spawn location with full health and stamina and no
     * modifiers; split() has already emptied its container.
     */
    private void respawn() {
        accumulatedModifiersTimer = 0f;
        modifiers.size = 0;
        speedModifier = 0;
        speedMultiplier = 1f;

        S.world.findSpawnLocation(this, positionState, false);
        lifeState.health = dna.maxHealth;
        lifeState.stamina = dna.maxStamina;
        lifeState.container = 0;

        setPositionState(positionState);
        setLifeState(lifeState);
        walking = false;
        requestMove = false;
        stopTasks();
        requestBroadcastStates = true;
        requestBroadcastContainer = true;
        // Position and terrain are refreshed before broadcastStates so clients receive the new
        // location in the same pass.
        updatePosition(positionState.x, positionState.y);
        inventory();
        broadcastStates();
        react(Reaction.RESPAWN, id);
    }

    /**
     * Moves the entity in the grid and refreshes the terrain below it.
     *
     * @param x new x position
     * @param y new y position
     * @return true if the entity changed its place in the grid
     */
    public boolean updatePosition(int x, int y) {
        boolean changed = S.world.entities.updatePosition(this, x, y);
        // When terrainDna is null the terrain is read even if the grid cell did not change, so the
        // first call after init() fills it; otherwise positionState is only written when the cell
        // changes.
        if (changed || terrainDna == null) {
            terrainDna = S.pathFinder.getDnaAt(x, y);
            positionState.x = x;
            positionState.y = y;

            if (terrainDna == null) {
                positionState.terrainDna = 0;
            } else {
                positionState.terrainDna = (short) terrainDna.id;
            }
        }
        return changed;
    }

    /**
     * Resolves a death: area effects first, then every contained item is dropped at this position
     * or removed, then density is cleared and split products spawn around the entity.
     */
    private void split() {
        explode();

        if (inventory != null) {
            // The list is copied because drop() removes each item from the live inventory while
            // this loop runs.
            ArrayList<Entity> container = new ArrayList<Entity>(inventory.items);

            for (int i = 0; i < container.size(); i++) {
                Entity item = container.get(i);
                boolean dropped = drop(item, posX, posY);

                item.broadcastStates();

                if (!dropped) {
                    item.requestRemoval = true;
                }
            }
        }

        S.pathFinder.removeDensity(this);

        // Split products only appear when the entity dies outside a container.
        if (dna.split != null && !pickState.isInsideContainer()) {
            short[] amountsAndDnas = dna.split.amountsAndDnas;
            short range = dna.split.range;
            int amount;
            int dnaId;
            Dna spawnDna;

            // amountsAndDnas holds pairs of count then DNA id, read at each odd index: for [2, 7,
            // 1, 9] the loop spawns two of DNA 7 and one of DNA 9.
            for (int i = 0; i < amountsAndDnas.length; i++) {
                if (i % 2 != 0) {
                    amount = amountsAndDnas[i-1];
                    dnaId = amountsAndDnas[i];
                    spawnDna = DnaMap.get(dnaId);

                    for (; amount > 0; amount--) {
                        // With random splits each product is kept when random(100), a value from 0
                        // to 100, is at most the product's abundancy, so abundancy 100 always
                        // spawns; forced spawns skip location checks.
                        if (!dna.split.random || MathUtils.random(100) <= spawnDna.abundancy) {
                            spawn(spawnDna, range, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies this DNA's modify values unscaled to every entity returned by queryTargetsInRange
     * for modifyRange and the modify groups, skipping itself, and wakes each target.
     */
    private void explode() {
        if (dna.modifyRange > 0) {
            EntityArray inRange = S.world.entities.queryTargetsInRange(this, dna.modifyRange, dna.modify, 0);
            for (int i = 0; i < inRange.count; i++) {
                Entity entity = inRange.items[i];
                if (entity == this) {
                    continue;
                }
                entity.awake = true;

                Modifier explosion = entity.modifiers.alloc();
                explosion.item = this;
                explosion.count = 0;
                explosion.amount = dna.modifyAccumulate;
                explosion.health = dna.modifyHealth;
                explosion.stamina = dna.modifyStamina;
                explosion.speed = dna.modifySpeed;
                react(Reaction.HIT, entity.id);
            }
        }
    }

    public void react(byte action, int targetId) {
        react(action, targetId, false);
    }

    /**
     * Reuses one Act per entity; force sends it to every session, otherwise it goes only to
     * sessions that see this entity.
     */
    public void react(byte action, int targetId, boolean force) {
        if (responseAct == null) {
            responseAct = new Act();
        }
        responseAct.id = id;
        responseAct.action = action;
        responseAct.targetId = targetId;
        if (force) {
            S.sessions.broadcast(M.ACT, responseAct);
        } else {
            S.sessions.broadcastIfVisible(this, 21, responseAct);
        }
    }

    /**
     * Keeps rotation in degrees between 0 and 359: positive turns wrap with %, negative turns add
     * 360 once, e.g. 10 turned by -30 gives 340.
     */
    public void rotate(int angle) {
        if (angle > 0) {
            positionState.rotation = (positionState.rotation + angle) % 360;
        } else {
            positionState.rotation += angle;
            if (positionState.rotation < 0) {
                positionState.rotation = 360 + positionState.rotation;
            }
        }
        Ge.log.v(this + " rotated to " + positionState.rotation);
        S.sessions.broadcastIfVisible(this, 11, positionState);
    }

    public void switchDna() {
        // switchTo is a DNA id; values of 0 or less mean no switch, and the new form is placed
        // without a location check.
        if (dna.switchTo > 0) {
            Dna newDna = DnaMap.get(dna.switchTo);
            morph(newDna, false);
            requestBroadcastStates = true;
        }
    }

    /**
     * Replaces this entity's DNA in place while keeping health and stamina as fractions, character
     * state and container placement; density is cleared first and restored at the end.
     */
    public void morph(Dna newDna, boolean checkLocation) {
        try {
            S.pathFinder.removeDensity(this);

            // An entity inside a container that cannot be picked in its new form is removed.
            if (pickState.isInsideContainer() && !Action.match(newDna.actions, Action.PICK)) {
                Ge.log.v(this + " morphing inside a container, but cannot be picked");
                remove();
                return;
            }

            // When the new form cannot stand here the entity is removed either way; the branch
            // only chooses which log line explains it.
            if (checkLocation && !S.pathFinder.isValidLocation(newDna, posX, posY)) {
                Node node = null;
                if (validPos(posX, posY)) {
                    node = S.pathFinder.nodes[posY][posX];
                }
                if (node != null && !node.isCollider(this)) {
                    Ge.log.v(this + " tried to morph to " + newDna.name + " at an invalid location: "
                            + posX + ":" + posY
                            + " " + node.dna.name + " density=" + node.dna.density
                            + " surface=" + node.dna.surface + " mobility=" + newDna.mobility);
                    remove();
                    return;
                } else {
                    Ge.log.v(this + " is outside world size: " + posX + ":" + posY);
                    remove();
                    return;
                }
            }

            Dna oldDna = dna;
            CharState oldCharState = charState;
            LifeState oldLifeState = lifeState;
            PickState oldPickState = pickState;
            ArrayList<Entity> container;

            // free items from container
            if (newDna.container == null && dna.container != null) {
                container = new ArrayList<Entity>(getContainer());
                if (container != null) {
                    for (Entity child : container) {
                        int x = posX + MathUtils.random(-1, 1);
                        int y = posY + MathUtils.random(-1, 1);
                        if (!drop(child, x, y)) {
                            child.requestRemoval = true;
                        }
                    }
                    container.clear();
                }
            }

            // drain
            float health = (float) oldLifeState.health / (float) oldDna.maxHealth;
            float stamina = (float) oldLifeState.stamina / (float) oldDna.maxStamina;
            reset(newDna, posX, posY, (int) positionState.rotation, newDna.maxHealth, newDna.maxStamina);

            // retain states
            dna = newDna;
            lifeState.health = (short) (newDna.maxHealth * health);
            lifeState.stamina = (short) (newDna.maxStamina * stamina);
            // Clamping keeps rounded values within the new maxima.
            if (lifeState.health > newDna.maxHealth) {
                lifeState.health = newDna.maxHealth;
            }
            if (lifeState.stamina > newDna.maxStamina) {
                lifeState.stamina = newDna.maxStamina;
            }

            setLifeState(lifeState);

            if (oldCharState != null) {
                charState = oldCharState;
                setCharState(charState);
            }
            // A morphed item stays in its container, but if it no longer fits its equip slot the
            // holder strips it.
            if (oldPickState.isInsideContainer()) {
                Entity parent = S.entity(oldPickState.parentId);
                setPickState(oldPickState);
                if (pickState.isEquipped() && !parent.canEquip(this, pickState.equipped)) {
                    parent.strip(this, -1);
                }
            }

            requestMove = false;
            requestBroadcastStates = true;
            // applyStates recomputes range, radius and inventory from the new DNA before density
            // is restored.
            applyStates();
            S.pathFinder.updateDensity(this, posX, posY);

        } catch (Exception e) {
            Ge.log.e("Error on morph " + this + " @ " + posX + ":" + posY + " -> " + e.getClass().getSimpleName() + ": " + e.getMessage());

        }
    }

    /**
     * Sends this entity's life state and the full states of every active contained item to every
     * connected session, without any visibility test.
     */
    public void broadcastContentItems() {
        requestBroadcastContainer = false;
        int sessionIndex;
        Session session;
        int count;
        Entity child;
        ArrayList<Entity> container = getContainer();

        for (sessionIndex = 0; sessionIndex < S.sessions.active.length; sessionIndex++) {
            session = S.sessions.active[sessionIndex];
            if (session == null) {
                continue;
            }

            session.messenger.send(M.LIFE_STATE, lifeState);

            if (container == null) {
                continue;
            }

            count = container.size();
            for (int i = 0; i < count; i++) {
                child = container.get(i);
                if (child.active) {
                    child.sendAllStates(session.messenger);
                } else {
                    Ge.log.v(this + " has an inactive item in it's container: " + child);
                }
            }
        }
    }

    /**
     * Adds the deltas, clamps health and stamina to 0 through the DNA maxima and returns true only
     * when a value really changed: health 95 of 100 plus 10 becomes 100 and returns true, while a
     * second +10 returns false.
     */
    private boolean changeLifeState(int health, int stamina) {
        boolean result = false;
        if (health != 0 || stamina != 0) {
            int oldHealth = lifeState.health;
            int oldStamina = lifeState.stamina;
            lifeState.health += health;
            lifeState.stamina += stamina;

            if (lifeState.health > dna.maxHealth) {
                lifeState.health = dna.maxHealth;
            } else if (lifeState.health < 0) {
                lifeState.health = 0;
            }
            if (lifeState.stamina > dna.maxStamina) {
                lifeState.stamina = dna.maxStamina;
            } else if (lifeState.stamina < 0) {
                lifeState.stamina = 0;
            }
            if (oldHealth != lifeState.health || oldStamina != lifeState.stamina) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Puts a timed modifier on target built from modifierItem's DNA and scaled by this entity's
     * stamina and the target's modifyFactor; an unequipped equippable item is refused unless it is
     * in flight.
     */
    public void modify(Entity target, Entity modifierItem) {
        if (modifierItem.castTarget == null && modifierItem.dna.equip != 0 && modifierItem.pickState.equipped == 0) {
            Ge.log.v(this + " cannot modify " + target + " with " + modifierItem + " because it's not equipped");
            return;
        }
        // Stamina fraction doubled and clamped to 0.1 through 1: half stamina or more gives full
        // effect, 30 of 100 gives 0.6, and under 5% gives 0.1.
        float stamina = 2f * ((float) lifeState.stamina / (float) dna.maxStamina);
        if (stamina > 1f) {
            stamina = 1f;
        } else if (stamina < 0.1f) {
            stamina = 0.1f;
        }
        target.awake = true;

        Modifier modifier = target.modifiers.alloc();
        modifier.item = modifierItem;
        modifier.count = 0;
        modifier.amount = modifierItem.dna.modifyAccumulate;
        // Values are truncated to short, e.g. modifyHealth -20 at factor 0.6 and modifyFactor 1
        // gives -12; speed is not scaled.
        modifier.health = (short) (modifierItem.dna.modifyHealth * stamina * target.modifyFactor);
        modifier.stamina = (short) (modifierItem.dna.modifyStamina * stamina * target.modifyFactor);
        modifier.speed = modifierItem.dna.modifySpeed;
    }

    /**
     * Drives a free entity with two timers: a long cycle that decides what to do and a short cycle
     * that advances the tasks, both slower when no session sees it.
     */
    private void handleAI(float dt) {
        longCycleTime -= dt;
        if (longCycleTime < 0) {
            if (!controlled && taskManager.currentTask() instanceof ModifyTask) {
                // While attacking, decisions come every 10 seconds if seen and 30 if not;
                // otherwise every 2.5 to 3.5 seconds if seen and 10 if not.
                longCycleTime = visibleBySessions > 0 ? 10 : 30;
            } else {
                longCycleTime = (visibleBySessions > 0) ?
                        MathUtils.random(2.5f, 3.5f) : 10;

            }

            // A starving entity that is awake and hurt stays awake regardless of its active hours.
            if (awake && dna.starve && lifeState.health < dna.maxHealth) {
                awake = true;
            } else {
                awake = true;
                if (dna.activeHours != null) {
                    int start = dna.activeHours.start;
                    int end = dna.activeHours.end;
                    int now = S.world.worldState.getHours();
                    // Hours are inclusive; when start is after end the window wraps midnight, e.g.
                    // 20 to 6 is awake at 22 and 3 and asleep at 12.
                    if (start < end) {
                        awake = now >= start && now <= end;
                    } else {
                        awake = now >= start || now <= end;
                    }
                }
            }

            if (awake) {
                handleAIDecisions();
            }
        }

        shortCycleTime -= dt;
        shortCycleTimeAccumulated += dt;

        if (shortCycleTime < 0) {
            // Tasks advance every 0.5 to 1 second when seen, 5 to 10 seconds otherwise, and
            // receive the whole elapsed time at once; sleeping entities have their tasks stopped.
            shortCycleTime = (visibleBySessions > 0) ?
                    MathUtils.random(0.5f, 1f) : MathUtils.random(5f, 10f);

            if (awake) {
                taskManager.update(shortCycleTimeAccumulated);
            } else {
                stopTasks();
            }
            shortCycleTimeAccumulated = 0;
        }
    }

    /**
     * Picks one behaviour per long cycle and stops at the first that applies: immobile entities
     * can only attack in range; mobile ones try chase, then follow, then evade, then a random
     * step.
     */
    private void handleAIDecisions() {
        Entity target = null;

        // Immobile decision
        if (dna.speed == 0) {
            if (dna.chase > 0) {
                QUERY.groups = dna.chase;
                QUERY.excludeGroups = dna.follow;
                QUERY.useGreaterRange = false;
                QUERY.useTerrain = false;
                QUERY.useRange = true;
                QUERY.resultType = 0;

                target = S.world.entities.queryTarget(this, QUERY);
                if (target != null) {

                    if (modify == null) {
                        modify = new Modify();
                    }
                    modify.id = id;
                    modify.targetId = target.id;
                    modify.modifierId = getModifier(target).id;
                    taskManager.modify(modify);
                }
            }
            return;
        }

        // Chase decisions
        if (dna.chase > 0) {
            boolean canChase;
            // A starving chaser only hunts when below 95% stamina or below full health, e.g. 96 of
            // 100 stamina at full health does not chase but 90 does.
            if (dna.starve) {
                float stamina = (lifeState.stamina * 100f) / dna.maxStamina;
                float health = lifeState.health * 100f / dna.maxHealth;
                canChase = stamina < 95f || health < 100f;

            } else {
                canChase = true;
            }

            if (canChase) {
                QUERY.groups = dna.chase;
                QUERY.excludeGroups = dna.follow;
                QUERY.useGreaterRange = false;
                QUERY.useTerrain = true;

                // Targeting mode 1 searches without a range limit and switches result type on
                // whether the last path reached its target.
                if (dna.intelligence.targeting == 1) {
                    QUERY.useRange = false;
                    QUERY.resultType = canReachTarget ? (byte) 2 : (byte) 0;
                } else {
                    QUERY.useRange = true;
                    QUERY.resultType = 0;
                }

                target = S.world.entities.queryTarget(this, QUERY);
                if (target != null) {
                    if (modify == null) {
                        modify = new Modify();
                    }
                    modify.id = id;
                    modify.targetId = target.id;
                    modify.modifierId = getModifier(target).id;
                    taskManager.modify(modify);
                    return;
                }
            }
        }

        // Follow Decisions
        if (dna.follow > 0) {
            // An existing follow task is kept rather than restarted.
            if (taskManager.currentTask() instanceof FollowTask) {
                // already following someone
                return;
            }

            // A remembered follow target is reused without a new query.
            if (following == null) {
                QUERY.groups = dna.follow;
                QUERY.excludeGroups = 0;
                QUERY.useGreaterRange = false;
                QUERY.useTerrain = true;
                QUERY.useRange = true;
                QUERY.resultType = 0;

                target = S.world.entities.queryTarget(this, QUERY);
            } else {
                target = following;
            }

            if (target != null) {
                if (act == null) {
                    act = new Act();
                }
                act.id = id;
                act.targetId = target.id;
                act.action = 120;
                taskManager.follow(act);
                following = target;
                return;
            }
        }

        // Evade decisions
        if (dna.evade > 0) {
            QUERY.groups = dna.evade;
            QUERY.excludeGroups = 0;
            QUERY.useGreaterRange = true;
            QUERY.useTerrain = false;
            QUERY.useRange = true;
            QUERY.resultType = 0;

            target = S.world.entities.queryTarget(this, QUERY);
            if (target != null) {
                if (act == null) {
                    act = new Act();
                }
                act.id = id;
                act.targetId = target.id;
                act.action = 126;
                taskManager.evade(act);
                return;
            }
        }

        // Random walk
        if (target == null) {
            int wanderRange;
            // Flyers wander up to dna.fly cells on each axis, others one cell; walking is set only
            // when the path has more than one point.
            if (dna.fly > 0) {
                wanderRange = dna.fly;
            } else {
                wanderRange = 1;
            }

            boolean result = S.pathFinder.findDirectPath(this, posX, posY, posX + MathUtils.random(-wanderRange, wanderRange),
                    posY + MathUtils.random(-wanderRange, wanderRange));
            if (result) {
                walking = path != null && path.count > 1;
            }
        }
    }

    /**
     * Builds a straight flight path from this item to its target; on the ground the nearest
     * eligible entity whose 0.5-radius circle the flight line crosses replaces the target.
     */
    private void calculateCastMovement() {
        if (path == null) {
            path = new Path();
        }

        // Position is clamped into the world first because it indexes the path finder nodes below.
        if (posX < 0) posX = 0;
        if (posY < 0) posY = 0;
        if (posX >= S.world.size) posX = S.world.size - 1;
        if (posY >= S.world.size) posY = S.world.size - 1;

        v1.set(posX, posY);
        v2.set(castTarget.posX, castTarget.posY);

        if (dnaState.dna.fly == 0) {
            // find colliders on path, find nearest
            EntityArray near = S.world.entities.queryNear(this, dnaState.dna.actionRange);
            Entity entity, collider = null;
            float distance = Float.MAX_VALUE, dst2;

            // Skips the item itself, the caster, entities without DNA, inactive or contained ones,
            // floor-surface ones, group 0 and groups outside this DNA's modify groups.
            for (int i = 0; i < near.count; i++) {
                entity = near.items[i];

                if (entity.id == id) continue;
                if (castSource.id == entity.id) continue;
                if (entity.dna == null) continue;
                if (!entity.isActive() || entity.pickState.isInsideContainer()) continue;
                if (Surface.match(entity.dna.surface, Surface.FLOOR)) continue;
                if (entity.dna.group == 0) continue;
                if (!Group.match(dnaState.dna.modify, entity.dna.group)) continue;

                if (entity.id == id) continue; // don't assign to source

                v3.set(entity.posX, entity.posY);

                // Only a candidate closer than the best so far is tested against the line, so the
                // nearest crossing entity wins.
                dst2 = dst2(entity);
                if (dst2 < distance) {
                    if (Intersector.intersectSegmentCircle(v1, v2, v3, 0.5f)) {
                        distance = dst2;
                        collider = entity;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            if (collider != null) {
                castTarget = collider;
            }
        }

        Node node = S.pathFinder.nodes[posY][posX];
        path.begin();
        path.step(castTarget.posX, castTarget.posY, node.dna, node);
        path.end(posX, posY, node.dna, node);
        walking = true;
    }

    /**
     * Turns a pending move into a path and advances along it; a change in density or speed makes
     * it re-plan toward the same requested cell on the next tick.
     */
    private void handleMovement(float dt) {
        boolean forceSendMotionState = false;

        if (requestMove) {
            requestMove = false;

            // Flyers take a direct path and leave canReachTarget as it was; others use a direct
            // path with collision in path mode 2 or the full path finder otherwise.
            if (dna.fly > 0) {
                S.pathFinder.findDirectPath(this, posX, posY, requestMoveX, requestMoveY);

            } else {
                if ((dna.intelligence.pathMode == 2)) {
                    canReachTarget = S.pathFinder.findDirectPathWithCollision(this, posX, posY, requestMoveX, requestMoveY,
                            dna.intelligence.pathRange);
                } else {
                    canReachTarget = S.pathFinder.findPath(this, posX, posY, requestMoveX, requestMoveY,
                            dna.intelligence.pathRange, dna.intelligence.pathMode == 1, requestMoveNear);
                }
                // Only a controlled entity reports an unreachable target, with a stuck reaction.
                if (controlled && !canReachTarget) {
                    react(Reaction.STUCK, id);
                }
            }
            walking = path != null && path.count > 1;
            forceSendMotionState = true;
        }

        if (!walking) {
            // A move that produced no walk still broadcasts the position so clients see the entity
            // stop.
            if (forceSendMotionState) {
                S.sessions.broadcastIfVisible(this, 11, positionState);
            }

        } else {
            // Speed is halved at zero stamina and never drops below 0.01, e.g. speed 4 with
            // multiplier 0.8 and no stamina gives 1.6.
            float speed = dna.speed * speedMultiplier;
            if (lifeState.stamina == 0) {
                speed *= 0.5f;
            }
            if (speed <= 0) {
                speed = 0.01f;
            }
            walking = path.move(speed, dt, dna.fly > 0);

            // check if should update motion
            if (motionState != null && (path.densityChanged || speedAffected)) {
                speedAffected = false;
                requestMove = true;

            } else {
                int x = MathUtils.round(path.x);
                int y = MathUtils.round(path.y);

                updatePosition(x, y);

                if (motionStateTimer <= 0 || forceSendMotionState) {
                    if (motionState == null) {
                        motionState = new MotionState();
                        motionState.id = id;
                    }
                    // Motion updates go out at most every 0.01 seconds for controlled entities and
                    // every 0.2 seconds otherwise, or at once after a new path.
                    motionStateTimer = (controlled ? 0.01f : 0.20f);
                    if (path.toMotionState(S.timeCorrection, motionState)) {
                        S.sessions.broadcastIfVisible(this, 12, motionState);
                    }
                } else {
                    motionStateTimer -= dt;
                }
            }
        }
    }

    /**
     * Flies a thrown item toward its target while the target is alive and present; on a hit it
     * applies its effect once and ends the flight, and spawned projectiles then die.
     */
    private void handleCast(float dt) {
        if (castTarget.active && !castTarget.requestDeath && !castTarget.requestRemoval && castTarget.lifeState.health > 0) {

            walking = path.move(castSpeed, dt, true);
            int x = MathUtils.round(path.x);
            int y = MathUtils.round(path.y);

            updatePosition(x, y);
            boolean hit;

            if (!castModified) {
                if (castItself) {
                    float dx = Math.abs(posX - castTarget.posX);
                    float dy = Math.abs(posY - castTarget.posY);
                    // Thrown-at-itself casts hit within 1.25 cells on each axis; other casts use
                    // the item's action range.
                    hit = dx <= 1.25f && dy <= 1.25f;
                } else {
                    hit = inActionRange(castTarget);
                }

                if (hit) {
                    modify(castTarget, this);
                    react(Reaction.ATTACK, castTarget.id);
                    castTarget.react(Reaction.HIT, id);

                    // the target modifies the cast item back when its modify groups match
                    if (Group.match(castTarget.dna.modify, dna.group)) {
                        castTarget.modify(this, castTarget);
                    }

                    castModified = true;
                    castTarget = null;

                    if (castSpawned) {
                        requestDeath = true;
                    }
                    return;
                }
            }

            // A flight whose path ends without a hit simply ends.
            if (!walking) {
                castTarget = null;
                if (castSpawned) {
                    requestDeath = true;
                }
            } else {
                if (motionStateTimer <= 0) {
                    if (motionState == null) {
                        motionState = new MotionState();
                        motionState.id = id;
                    }
                    motionState.vel = castSpeed * 0.65f;
                    motionState.x = path.x;
                    motionState.y = path.y;
                    motionState.destX = (short) path.finalDestinationX;
                    motionState.destY = (short) path.finalDestinationY;
                    motionState.terrainDna = 0;
                    S.sessions.broadcastIfVisible(this, 12, motionState);
                    // cast() zeroes the timer, so one motion state goes out at launch and the next
                    // only after 20 seconds.
                    motionStateTimer = 20f;
                } else {
                    motionStateTimer -= dt;
                }
            }
        } else {
            // A lost target also stops the caster's attack task.
            if (castSource.taskManager.currentTask() instanceof ModifyTask) {
                castSource.stopTasks();
            }
            if (castSpawned) {
                requestDeath = true;
            }
            walking = false;
            castTarget = null;
        }
    }

    /**
     * Stops this entity's tasks and, recursively, those of everything it contains.
     */
    public void stopTasks() {
        taskManager.stop();
        ArrayList<Entity> container = getContainer();
        if (container != null) {
            for (int i = 0; i < container.size(); i++) {
                Entity child = container.get(i);
                child.stopTasks();
            }
        }
    }

    public void move(int x, int y) {
        move(x, y, false);
    }

    public void move(int x, int y, boolean near) {
        // Any earlier pending move is cancelled first, so a refused or no-op call also cancels it.
        requestMove = false;

        if (pickState.isInsideContainer()) {
            Ge.log.v(this + " cannot move, is inside a container");
            return;
        }

        if (x == posX && y == posY) {
            return;
        }
        requestMove = true;
        requestMoveNear = near;
        requestMoveX = x;
        requestMoveY = y;
    }

    /**
     * Checks a recipe against this entity's inventory and fills craftData with the items to
     * consume and whether the crafter itself is used up.
     */
    public boolean canCraft(Entity crafter, Dna dnaToCraft, int recipe, CraftTask.CraftData craftData) {
        Dna crafterDna = crafter.dna;
        craftData.consumeCrafter = false;
        craftData.entitiesToConsume.clear();

        ArrayList<Entity> container = inventory().items;
        ArrayList<Entity> ingredientsFound = new ArrayList<Entity>();

        int amountRequired;
        int dnaId;
        Entity e;
        short amountFound;
        int availableToCraft = 0;
        short[] ingredients = dnaToCraft.recipes[recipe].ingredients;

        // Ingredients are pairs of amount then DNA id; a trailing unpaired value is ignored.
        for (int i = 0; i < ingredients.length - 1; i += 2) {
            ingredientsFound.clear();
            amountRequired = ingredients[i];
            dnaId = ingredients[i + 1];

            if (dnaId == id) continue;

            amountFound = 0;
            // The crafter counts as one ingredient of its own DNA: for a pair [2, 5] with a
            // crafter of DNA 5, one inventory item of DNA 5 completes the pair and the crafter is
            // consumed.
            if (dnaId == crafterDna.id) {
                if (amountRequired > 0) {
                    craftData.consumeCrafter = true;
                }
                amountFound = 1;
            }

            for (int j = 0; j < container.size(); j++) {
                e = container.get(j);
                if (e.dna.id != dnaId) continue;
                // Items are collected until the required amount is reached; an amount of 0 only
                // needs the loop to stop and collects nothing.
                if (amountRequired > 0) {
                    ingredientsFound.add(e);
                    Ge.log.v(this + " will consume: " + e);
                    amountFound++;
                    if (amountFound != amountRequired) {
                        continue;
                    }
                }
                break;
            }

            if (amountFound < amountRequired) {
                Ge.log.v(this + " cannot craft: " + dnaToCraft.name + ", not enough items with dna id " + dnaId);
                return false;
            } else {
                availableToCraft++;
                craftData.entitiesToConsume.addAll(ingredientsFound);
            }
        }

        // A recipe with no ingredient pairs checked cannot be crafted.
        if (availableToCraft == 0) {
            Ge.log.v(this + " cannot craft (0 available): " + dnaToCraft.name);
            return false;
        }

        return true;
    }

    /**
     * Removal is deferred; the entity is disposed at the start of its next update().
     */
    public void remove() {
        requestRemoval = true;
    }

    public boolean isContainerFull() {
        // inventory() refreshes the occupied count before it is compared with the total.
        return dnaState.dna.container != null && inventory().occupiedSlots() == inventory.totalSlots;
    }

    /**
     * An item can be picked when its DNA allows picking, this entity has a container and
     * inventory, the item is on the container's DNA list when that list is non-empty, and there is
     * stack room.
     */
    public boolean canPick(Entity entity) {
        boolean result = false;
        if (entity != null && entity.dna != null && Action.match(entity.dna.actions, Action.PICK) && dna.container != null && inventory != null) {
            if (dna.container.dnas.length > 0) {
                boolean isInDnaGroup = false;
                for (int i = 0; i < dna.container.dnas.length; i++) {
                    if (entity.dna.id == dna.container.dnas[i]) {
                        isInDnaGroup = true;
                        break;
                    }
                }
                if (!isInDnaGroup) {
                    return false;
                }
            }

            if (id == entity.id) {
                return false;
            }
            if (id != entity.pickState.id && !inventory.canStack(entity.dna)) {
                Ge.log.v(this + " container is full");
                return false;
            }
            // A controlled picker cannot take items held by another controlled entity; everything
            // else passes.
            if (entity.pickState.parentId == id || !controlled || entity.owner == null || !entity.owner.controlled) {
                result = true;
            }
        }
        return result;
    }

    public boolean pick(Entity item) {
        // -1 is passed as the slot; addToInventory records whichever slot inventory.add returns.
        return pick(item, -1);
    }

    public boolean pick(Entity item, int slot) {
        boolean result;
        if (canPick(item)) {
            addToInventory(item, slot);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The drop cell must be valid for the item, and a controlled dropper may only drop items that
     * are unowned, its own, or held by a non-controlled entity.
     */
    public boolean canDrop(Entity item, int x, int y) {
        boolean result = false;
        if (!S.pathFinder.isValidLocation(item, x, y)) {
            Ge.log.v(this + " cannot drop " + item + " at " + x + ":" + y + " - invalid location");

        } else if (!controlled || item.owner == null || !item.owner.controlled || item.owner.id == id) {
            result = true;

        } else {
            Ge.log.v(this + " cannot pick " + item + " from " + item.owner);
        }
        return result;
    }

    public boolean drop(Entity item, int x, int y) {
        boolean result;
        if (canDrop(item, x, y)) {
            // The item leaves its holder's inventory before it is placed.
            if (item.owner != null) {
                item.owner.removeFromInventory(item);
            }
            item.onDrop(x, y);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Splash 0 makes a dropped item vanish, a positive splash morphs it into that DNA with a
     * location check that may remove it, and a negative one just places it.
     */
    private void onDrop(int x, int y) {
        if (dna.splash == 0) {
            remove();
        } else {
            if (dna.splash > 0) {
                Dna splashDna = DnaMap.get(dna.splash);
                morph(splashDna, true);
            }

            positionState.set(x, y);
            updatePosition(x, y);
            requestBroadcastStates = true;
        }
    }

    /**
     * Items already held may be equipped, items equipped elsewhere are refused, and others need
     * stack room; the item's equip bits must then contain every bit of equipSlot, e.g. equip
     * 0b0110 accepts slot 0b0010 but not 0b1000.
     */
    public boolean canEquip(Entity item, int equipSlot) {
        boolean result = false;
        if (item != null && id != item.id) {
            if (item.pickState.parentId == id) {
                // is already picked to me, ok to continue
            } else if (item.pickState.equipped != 0) {
                // don't equip equipped items
                return false;
            } else {
                if (!inventory().canStack(item.dna)) {
                    Ge.log.v(this + " cannot equip " + item + " (cannot stack)");
                    return false;
                }
            }

            if ((item.dna.equip & equipSlot) == equipSlot) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Picks the item if needed, frees the target slot by stripping what is there, then equips the
     * item and moves it to this entity's position.
     */
    public boolean equip(Entity item, byte equipSlot) {
        boolean result = false;
        if (canEquip(item, equipSlot)) {
            Entity stripped = null;
            if (item.owner != this) {
                if (!pick(item)) {
                    Ge.log.v(dna.name + " can't pick/equip " + item);
                    return false;
                }
            }

            // check if a compatible item is equipped and should be unequipped
            ArrayList<Entity> container = getContainer();
            if (container != null) {
                for (int i = 0; i < container.size(); i++) {
                    Entity child = container.get(i);
                    if (child.pickState.equipped == equipSlot) {
                        // When strip fails for lack of room it drops the old item here; that item
                        // is remembered and picked again after the new one is equipped.
                        if (!strip(child, -1)) {
                            stripped = child;
                        }
                        break;
                    }
                }
            }

            inventory.equip(item, item.pickState.slot);
            item.pickState.equipped = equipSlot;
            item.positionState.set(posX, posY);
            item.setPositionState(item.positionState);
            item.requestBroadcastStates = true;

            // Broadcast
            requestUpdateInventory = true;
            inventory();

            if (stripped != null) {
                pick(stripped);
            }

            result = true;
        }
        return result;
    }

    public boolean canStrip(Entity item) {
        return item != null && id != item.id && item.pickState.parentId == id && item.pickState.equipped != 0;
    }

    /**
     * Returns true only when the equipped item moved into an inventory slot; with no room it is
     * dropped at this position and false is returned, and unequipped items return false.
     */
    public boolean strip(Entity item, int toSlot) {
        if (item.pickState.isEquipped()) {
            InventorySlot<Entity> inventorySlot = inventory.strip(item, toSlot);
            if (inventorySlot == null) {
                // no space to strip (e.g when transforming)
                // putting on the floor
                drop(item, posX, posY);
                return false;
            } else {
                item.pickState.equipped = 0;
                item.pickState.slot = inventorySlot.slot;
                item.requestForceBroadcastStates = true;
                item.requestBroadcastStates = true;
                // Update
                requestUpdateInventory = true;
                requestBroadcastStates = true;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Called on evolution ticks: counts the tick, spawns neighbours and generates items when
     * outside a container and under the entity cap, then morphs or dies every morph.delay ticks
     * unless stowed in a stash.
     */
    public void evolve() {
        evolveTickCount++;
        if (dna == null) {
            return;
        }

        int dnaId;
        Dna childDna;

        boolean insideContainer = pickState.isInsideContainer();
        if (!insideContainer && S.world.entities.count() < S.world.maxEntities) {

            // dna.spawn.interval and dna.morph.delay are used with %, so a zero value there
            // throws.
            if (dna.spawn != null && evolveTickCount % dna.spawn.interval == 0) {
                dnaId = dna.spawn.dnas[MathUtils.random(dna.spawn.dnas.length - 1)];
                childDna = DnaMap.get(dnaId);

                // When only static entities may spawn, children with speed are skipped.
                if ((S.world.spawnOnlyStaticEntities)) {
                    if (childDna.speed == 0) {
                        spawn(childDna, dna.spawn.range, false);
                    }
                } else {
                    spawn(childDna, dna.spawn.range, false);
                }
            }

            // Generates
            generate(false);
        }

        if (insideContainer) {
            // A contained entity without an owner link resolves it from pickState.parentId.
            if (owner == null) {
                owner = S.entity(pickState.parentId);
                if (owner == null) {
                    Ge.log.e("evolve(): " + this + " owner is null, expected " + pickState.parentId);
                    return;
                }
            }
            if (owner.dnaState.dna.container != null && owner.dnaState.dna.container.stash) {
                return;
            }
        }

        // Morph fires on ticks that are multiples of the delay, e.g. delay 10 morphs on ticks 10,
        // 20 and 30; an empty morph list means death instead.
        if (dna.morph != null && evolveTickCount % dna.morph.delay == 0) {
            if (dna.morph.dnas.length > 0) {
                dnaId = dna.morph.dnas[MathUtils.random(dna.morph.dnas.length - 1)];
                childDna = DnaMap.get(dnaId);
                morph(childDna, true);
            } else {
                requestDeath = true;
                react(Reaction.DEAD, id);
            }
        }
    }

    /**
     * Adds one random item to this container: on creation only for generators with interval 0,
     * otherwise every interval ticks; a starving generator needs stamina.
     */
    private void generate(boolean isCreating) {
        if (dna.generate != null) {
            int dnaId;
            Dna childDna;
            Entity item;
            boolean canGenerate = false;

            if (isCreating) {
                if (dna.generate.interval == 0) {
                    canGenerate = true;
                } else {
                    canGenerate = false;
                }
            } else if (dna.generate.interval > 0 && (evolveTickCount % dna.generate.interval == 0)) {
                canGenerate = true;
            }

            // check starve
            if (canGenerate && (!dna.starve || lifeState.stamina > 0)) {
                // check if can contain more items
                if (!isContainerFull()) {
                    dnaId = dna.generate.dnas[MathUtils.random(dna.generate.dnas.length - 1)];
                    childDna = DnaMap.get(dnaId);

                    // check abundancy
                    if (MathUtils.random(100) <= childDna.abundancy) {
                        item = S.world.entities.create(childDna, posX, posY);
                        if (!pick(item)) {
                            Ge.log.v(this + " generated " + item + " but couldn't pick it");
                            item.remove();
                        } else {
                            // Mobile generators equip equippable items in the right hand at once.
                            if (dna.speed > 0 && childDna.equip != 0) {
                                // applyStates is called first so equip, which reads item.dna, sees
                                // the new item's DNA.
                                item.applyStates();
                                equip(item, EquipSlot.RightHand);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same item creation as generate(), without interval or stamina checks; dna.generate must be
     * set.
     */
    public void generateItems() {
        if (!isContainerFull()) {
            int dnaId = dna.generate.dnas[MathUtils.random(dna.generate.dnas.length - 1)];
            Dna childDna = DnaMap.get(dnaId);

            // check abundancy
            if (MathUtils.random(100) <= childDna.abundancy) {
                Entity item = S.world.entities.create(childDna, posX, posY);
                if (!pick(item)) {
                    Ge.log.v(this + " generated " + item + " but couldn't pick it");
                    item.remove();
                } else {
                    if (dna.speed > 0 && childDna.equip != 0) {
                        item.applyStates();
                        equip(item, EquipSlot.RightHand);
                    }
                }
            }
        }
    }

    /**
     * Inside this method dna is the parameter, the child's DNA, not this entity's field, while
     * lifeState is still this entity's.
     */
    private void spawn(Dna dna, int range, boolean force) {
        int x = posX + MathUtils.random(-range, range);
        int y = posY + MathUtils.random(-range, range);

        // Coordinates are clamped to 1 through size - 1, so row and column 0 are never used.
        if (x < 1) {
            x = 1;
        } else if (x >= S.world.size) {
            x = S.world.size - 1;
        }
        if (y < 1) {
            y = 1;
        } else if (y >= S.world.size) {
            y = S.world.size - 1;
        }

        // Unforced spawns are skipped on dense or unsuitable surfaces, occupied cells, a starving
        // spawner with no stamina, or a failed abundancy roll.
        if (!force) {
            Node node = S.pathFinder.nodes[y][x];

            if (node.dna.density >= 100) {
                return;
            }
            if (dna.mobility > 0 && ((node.dna.surface & dna.mobility) == 0)) {
                return;
            }
            if (node.getCollider() != null) {
                return;
            }
            if (dna.starve && lifeState.stamina <= 0) {
                return;
            }
            if (MathUtils.random(100) > dna.abundancy) {
                return;
            }
        }

        Entity entity = S.world.entities.create(dna, x, y);
        // Children that generate on creation are filled with their first item at once.
        if ((dna.generate != null && dna.generate.interval == 0)) {
            entity.applyStates();
            entity.generate(true);
        }
    }

    /**
     * Contained entities are visible only to their own container; others need a squared distance
     * strictly below range2, so with range 10 an offset of (6, 8) is not seen.
     */
    public boolean canSee(Entity entity) {
        boolean result = true;
        if (entity.pickState.isInsideContainer()) {
            if (entity.pickState.parentId != id) {
                result = false;
            }
        } else {
            float dx = posX - entity.posX;
            float dy = posY - entity.posY;

            if (!(dx * dx + dy * dy < range2)) {
                result = false;
            }
        }
        return result;
    }

    public float dst2(Entity entity) {
        float dx = posX - entity.posX;
        float dy = posY - entity.posY;
        return dx * dx + dy * dy;
    }

    public float dst(Entity entity) {
        float dx = posX - entity.posX;
        float dy = posY - entity.posY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public float dst(float x, float y) {
        float dx = posX - x;
        float dy = posY - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Self and own contents are always in reach; otherwise the test is a square of actionRange
     * plus the target's radius on each axis, e.g. range 1 and radius 0.5 reach 1.5 cells.
     */
    public boolean inActionRange(Entity target) {
        return (target.id == id || target.pickState.parentId == id)
                || inActionRange(target.posX, target.posY, target.radius);
    }

    public boolean inActionRange(int x, int y) {
        return inActionRange(x, y, 0);
    }

    public boolean inActionRange(float x, float y, float radius) {
        float dx = Math.abs(posX - x);
        float dy = Math.abs(posY - y);
        float range = dna.actionRange + radius;
        return dx <= range && dy <= range;
    }

    /**
     * Sends every state to each session whose player can see this entity, or to all of them when
     * forced, then clears the broadcast flags.
     */
    public void broadcastStates() {
        Entity player;
        Session session;
        for (int i = 0; i < S.sessions.active.length; i++) {
            session = S.sessions.active[i];
            player = session.player;

            if (requestForceBroadcastStates || player.canSee(this)) {
                sendAllStates(session.messenger);
            }
        }
        requestBroadcastStates = false;
        requestForceBroadcastStates = false;
        requestBroadcastCraftReaction = null;
    }

    /**
     * The container count is refreshed first so the life state sent carries the current number of
     * occupied slots.
     */
    public void sendAllStates(Messenger messenger) {
        if (requestUpdateInventory) {
            inventory();
        }

        messenger.send(M.DNA_STATE, dnaState);
        messenger.send(M.POSITION_STATE, positionState);
        messenger.send(M.LIFE_STATE, lifeState);
        messenger.send(M.PICK_STATE, pickState);

        if (charState != null) {
            messenger.send(M.CHAR_STATE, charState);
        }

        // A pending CRAFT reaction is sent unless the crafter itself is in a forced broadcast.
        if (requestBroadcastCraftReaction != null && !requestBroadcastCraftReaction.requestForceBroadcastStates) {
            react(Reaction.CRAFT, requestBroadcastCraftReaction.id);
        }
    }

    /**
     * Deferred: update() sends the recipe list on its next pass.
     */
    public void sendRecipes(int crafterId) {
        requestCrafterId = crafterId;
        requestSendRecipes = true;
    }

    /**
     * Sends to this entity's own session only, so it needs a session; the DNA list is sent empty.
     */
    private void broadcastRecipes() {
        requestSendRecipes = false;
        Recipes data = new Recipes();
        data.id = id;
        data.crafterId = requestCrafterId;
        data.dnas = new short[0];
        session.messenger.send(M.RECIPES, data);

        react(Reaction.RECIPES, requestCrafterId);
    }

    public boolean isActive() {
        // Controlled entities also need a session that has finished connecting.
        return controlled ? active && session != null && !connecting : active;
    }

    public boolean exists() {
        return created && !requestDeath && !requestRemoval;
    }

    /**
     * Returns the first equipped item whose modify groups match the target's group, or the entity
     * itself when none does.
     */
    public Entity getModifier(Entity target) {
        ArrayList<Entity> container = getContainer();
        Entity item;

        if (container != null) {
            int size = container.size();
            for (int i = 0; i < size; i++) {
                item = container.get(i);
                if (item.pickState.equipped != 0 && Group.match(item.dna.modify, target.dna.group)) {
                    return item;
                }
            }
        }
        return this;
    }

    public ArrayList<Entity> getContainer() {
        return dna == null || inventory == null ? null : inventory().items;
    }

    @Override
    public String toString() {
        return dna != null ? dna.name + ":" + id : dnaState != null && dnaState.dna != null ? dnaState.dna.name + ":" + id : "[NO-DNA]:" + id;
    }

    /**
     * Launches item from this entity toward target: detaches it from any holder, places it here,
     * resets its flight state and builds its path; requestUpdateGroup makes every session
     * re-evaluate visibility.
     */
    public void cast(Entity item, Entity target, boolean spawn, float speed, boolean castItself) {
        item.castSource = this;
        item.castTarget = target;
        item.castSpeed = speed;
        item.castSpawned = spawn;
        item.castModified = false;
        item.castItself = castItself;
        item.motionStateTimer = 0;
        item.requestForceBroadcastStates = true;
        item.requestBroadcastStates = true;
        item.requestUpdateGroup = true; // this will force update to all sessions

        if (item.owner != null) {
            item.owner.removeFromInventory(item);
        }
        item.pickState.removeParent();
        item.pickState.equipped = 0;
        item.updatePosition(posX, posY);
        item.calculateCastMovement();
    }

    /**
     * Moves item into this inventory, leaving its old holder first; equipped items go into the
     * equipped set, others take the slot inventory.add returns, and a failed add leaves the item
     * with no parent.
     */
    public void addToInventory(Entity item, int slot) {
        if (inventory == null) {
            Ge.log.e(this + " is no longer a container entity");
            item.pickState.removeParent();
            return;
        } else {
            if (item.owner != null) {
                item.owner.removeFromInventory(item);
            }
            item.owner = this;

            if (item.pickState.isEquipped()) {
                inventory.addEquipped(item);
            } else {
                InventorySlot<Entity> inventorySlot = inventory.add(item, slot);
                if (inventorySlot == null) {
                    Ge.log.e(this + " cannot add " + item + " to inventory");
                    item.pickState.removeParent();
                    return;
                }
                if (slot != inventorySlot.slot) {
                    // use the slot chosen by the inventory
                    slot = inventorySlot.slot;
                }
            }

            item.pickState.parentId = id;
            item.pickState.slot = slot;
            item.requestBroadcastStates = true;
            item.requestForceBroadcastStates = true;
            // The held item takes this holder's position state.
            item.setPositionState(positionState);
            requestUpdateInventory = true;
            requestBroadcastStates = true;
        }
    }

    /**
     * Detaches item whatever happens: its owner, parent, slot (-1) and equipped flag are cleared
     * even when this entity has no inventory.
     */
    public void removeFromInventory(Entity item) {
        item.owner = null;
        if (inventory == null) {
            Ge.log.v(this + " is not a container");
        } else {
            inventory.remove(item, item.pickState.slot);
        }
        item.pickState.removeParent();
        item.pickState.slot = -1;
        item.pickState.equipped = 0;
        item.requestBroadcastStates = true;
        requestUpdateInventory = true;
        requestBroadcastStates = true;
    }

    /**
     * Returns null for a DNA without a container; otherwise refreshes lifeState.container from the
     * occupied slots when requestUpdateInventory is set.
     */
    public Inventory<Entity> inventory() {
        if (dnaState.dna.container == null) {
            requestUpdateInventory = false;
            Ge.log.v(this + " is not a container");
            return null;
        } else {
            if (requestUpdateInventory) {
                requestUpdateInventory = false;
                lifeState.container = (short) inventory.occupiedSlots();
            }
        }
        return inventory;
    }

    /**
     * Finds something to throw: the entity itself when its DNA can be cast, then the last used
     * slot, then any slot, then the holder's inventory; a failed scan clears the cached slot.
     */
    public Entity findItemToCast(short[] dnasToCast) {
        int i, j, size;

        Entity entity = null;

        if (dna.cast != null) {
            // Check self
            for (j = 0; j < dnasToCast.length; j++) {
                if (dna.id == dnasToCast[j]) {
                    return this;
                }
            }
        }

        if (inventory != null) {
            InventorySlot<Entity> slot;

            if (lastCastSlot != null && !lastCastSlot.isEmpty()) {
                for (j = 0; j < dnasToCast.length; j++) {
                    if (lastCastSlot.dna.id == dnasToCast[j]) {
                        return lastCastSlot.select();
                    }
                }
            }

            //Check inventory
            size = inventory.slots.size();
            for (i = 0; i < size; i++) {
                slot = inventory.slots.get(i);
                if (slot.isEmpty()) continue;

                for (j = 0; j < dnasToCast.length; j++) {
                    if (slot.dna.id == dnasToCast[j]) {
                        lastCastSlot = slot;
                        return slot.select();
                    }
                }
            }
            lastCastSlot = null;

            // Check owner inventory
            if (owner != null) {
                entity = owner.findItemToCast(dnasToCast);
            }
        }

        return entity;
    }

    /**
     * True for cells inside the square world, 0 through size - 1 on each axis.
     */
    public static boolean validPos(int x, int y) {
        return x >= 0 && y >= 0 && x < S.world.size && y < S.world.size;
    }
}
