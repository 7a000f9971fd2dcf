/*
 * Grid cell for path finding. It keeps fixed coordinates and base terrain dna, search bookkeeping
 * (iteration marks, parent, depth, cost, heuristic) and up to three occupants. Every setter and
 * clearInactiveColliders recompute dna with priority group, then collider, then ground, then
 * terrain, so dna reflects the latest occupant.
 */
package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

public class Node implements Comparable<Node> {

    public final short x;
    public final short y;

    public final Dna terrainDna;

    // Path finding vals
    public int openIteration;
    public int closeIteration;
    public byte depth;
    public Node parent;
    public float cost;
    public float heuristic;

    /**
     * Effective dna seen by movement; any direct write lasts only until the next setter or
     * clearInactiveColliders call.
     */
    public Dna dna;

    // Movement
    private AbstractEntity ground;
    private AbstractEntity collider;
    /**
     * Another node whose dna overrides this cell's occupants while set; inGroup compares by
     * identity.
     */
    private Node group;

    public Node(int x, int y, Dna dna) {
        this.x = (short) x;
        this.y = (short) y;

        this.terrainDna = dna;
        this.dna = dna;
        this.collider = null;
    }

    private void updateDna() {
        if (group != null) {
            dna = group.dna;
        } else if (collider != null) {
            dna = collider.dnaState.dna;
        } else if (ground != null) {
            dna = ground.dnaState.dna;
        } else {
            dna = terrainDna;
        }
    }

    public void setGround(AbstractEntity entity) {
        this.ground = entity;
        updateDna();
    }

    public AbstractEntity getGround() {
        return ground;
    }

    public boolean isGround(AbstractEntity e) {
        return ground == e;
    }

    public void setCollider(AbstractEntity entity) {
        this.collider = entity;
        updateDna();
    }

    public AbstractEntity getCollider() {
        return collider;
    }

    public boolean isCollider(AbstractEntity e) {
        return collider == e;
    }

    public boolean contains(AbstractEntity e) {
        return ground == e || collider == e;
    }

    public void setGroup(Node node) {
        this.group = node;
        updateDna();
    }

    public int setParent(Node parent) {
        // Depth is one more than the parent's and is also returned.
        this.depth = (byte) (parent.depth + 1);
        this.parent = parent;
        return this.depth;
    }

    @Override
    public int compareTo(Node o) {
        // Scores heuristic plus a tenth of cost, so the estimate dominates. h 10, c 20 scores 12
        // and sorts after h 5, c 60 scoring 11; compareToWithCost scores them 30 and 65 and
        // reverses that.
        float f = this.heuristic + this.cost * .1f;
        float of = o.heuristic + o.cost * .1f;

        return (f < of) ? -1 : (f > of) ? 1 : 0;
    }

    public int compareToWithCost(Node o) {
        float f = this.heuristic + this.cost;
        float of = o.heuristic + o.cost;

        return (f < of) ? -1 : (f > of) ? 1 : 0;
    }

    public void clearInactiveColliders() {
        // Occupants whose active flag is false are dropped; the group link stays.
        if (ground != null && !ground.active) {
            ground = null;
        }
        if (collider != null && !collider.active) {
            collider = null;
        }
        updateDna();
    }

    public boolean inGroup(Node node) {
        return group == node;
    }
}
