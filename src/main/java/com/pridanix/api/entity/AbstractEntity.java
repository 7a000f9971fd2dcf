/*
 * Base entity made of up to six state objects, each marked present by one bit in `states`, with
 * `modifiedStates` recording which ones changed since they were last cleared. Each state setter
 * sets both bits, passes the incoming state and the current object to the type's `copy`, and
 * stamps the entity id on the result. `reset` rebuilds the dna, position, life and pick states and
 * drops the char and motion states. Subclasses supply the lifecycle hooks that the entity
 * collection calls.
 */
package com.pridanix.api.entity;

import com.pridanix.api.Identifiable;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.state.PositionState;
import com.pridanix.math.QuadTreeNode;
import com.pridanix.pathfind.Node;
import com.pridanix.pathfind.Path;

public abstract class AbstractEntity extends Identifiable {
    /**
     * The DNA, position, life and pick bits combine to 1 | 4 | 16 | 32 = 53, the set that
     * activation requires.
     */
    private static final int DNA_BIT = 1;
    private static final int CHAR_BIT = 2;
    private static final int POSITION_BIT = 4;
    private static final int MOTION_BIT = 8;
    private static final int LIFE_BIT = 16;
    private static final int PICK_BIT = 32;

    public DnaState dnaState;
    public CharState charState;
    public PositionState positionState;
    public MotionState motionState;
    public LifeState lifeState;
    public PickState pickState;
    public int posX;
    public int posY;
    public boolean active = false;
    public boolean created = false;
    public int states;
    /**
     * Set together with `states` by every setter, and cleared by the collection right after
     * `applyStates` runs.
     */
    public int modifiedStates;
    public Path path;
    public Node pathfindNode;
    public QuadTreeNode quadTreeNode;

    protected abstract void applyStates();

    protected abstract void update(float delta);

    protected abstract void init();

    protected abstract void loading();

    protected abstract void activated();

    protected abstract void deactivated();

    /**
     * Pushes the new id onto every state object that exists, since each of them carries its own
     * copy of the id.
     */
    public void setId(int id) {
        this.id = id;

        if (dnaState != null)
            dnaState.id = id;

        if (charState != null)
            charState.id = id;

        if (positionState != null)
            positionState.id = id;

        if (motionState != null)
            motionState.id = id;

        if (lifeState != null)
            lifeState.id = id;

        if (pickState != null)
            pickState.id = id;
    }

    /**
     * Every bit in the argument must be set; for example, states = 21 (1 | 4 | 16) gives 21 & 53 =
     * 21, not 53, so the check fails.
     */
    public boolean hasState(int state) {
        return (states & state) == state;
    }

    public void clearModifiedStates() {
        modifiedStates = 0;
    }

    public void clearStates() {
        modifiedStates = 0;
        states = 0;
    }

    /**
     * Both masks are zeroed first, so only the four bits set below remain; a missing state object
     * is created through its setter, which also sets its bit.
     */
    public void reset(Dna dna, int posX, int posY, int degree, int health, int stamina) {
        states = 0;
        modifiedStates = 0;
        this.posX = posX;
        this.posY = posY;

        if (dnaState == null)
            setDnaState(dnaState = new DnaState());

        setModified(DNA_BIT);
        dnaState.dna = dna;

        if (positionState == null)
            setPositionState(positionState = new PositionState());

        setModified(POSITION_BIT);
        positionState.x = posX;
        positionState.y = posY;
        positionState.rotation = degree;

        if (lifeState == null)
            setLifeState(lifeState = new LifeState());

        setModified(LIFE_BIT);
        // Health and stamina are narrowed to short, so values outside the short range wrap.
        lifeState.health = (short) health;
        lifeState.stamina = (short) stamina;
        lifeState.container = 0;

        if (pickState == null)
            setPickState(pickState = new PickState());

        setModified(PICK_BIT);
        pickState.equipped = 0;
        pickState.slot = -1;
        pickState.removeParent();

        // Their bits were already cleared at the top, so dropping the objects keeps `states`
        // consistent with them.
        charState = null;
        motionState = null;
    }

    private void setModified(int state) {
        states |= state;
        modifiedStates |= state;
    }

    public void setDnaState(DnaState state) {
        states |= DNA_BIT;
        modifiedStates |= DNA_BIT;
        // The current `dnaState` is passed as the copy target and the result is stored back into
        // the field.
        dnaState = DnaState.copy(state, dnaState);
        dnaState.id = id;
    }

    public void setCharState(CharState state) {
        states |= CHAR_BIT;
        modifiedStates |= CHAR_BIT;
        charState = CharState.copy(state, charState);
        charState.id = id;
    }

    public void setPositionState(PositionState state) {
        states |= POSITION_BIT;
        modifiedStates |= POSITION_BIT;
        positionState = PositionState.copy(state, positionState);
        positionState.id = id;
    }

    public void setMotionState(MotionState state) {
        states |= MOTION_BIT;
        modifiedStates |= MOTION_BIT;
        motionState = MotionState.copy(state, motionState);
        motionState.id = id;
    }

    public void setLifeState(LifeState state) {
        states |= LIFE_BIT;
        modifiedStates |= LIFE_BIT;
        lifeState = LifeState.copy(state, lifeState);
        lifeState.id = id;
    }

    public void setPickState(PickState state) {
        states |= PICK_BIT;
        modifiedStates |= PICK_BIT;
        pickState = PickState.copy(state, pickState);
        pickState.id = id;
    }
}
