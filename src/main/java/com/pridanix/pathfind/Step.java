package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;

/** One point of a Path: where it is, the dna it had when planned, and its length to the next. */
public class Step {

    public float x;
    public float y;
    public Dna dna;
    public Node node;
    public float length;

    /** True when the node's density is no longer the one the path was planned with. */
    public boolean checkForDensityChange() {
        return node != null && node.dna.density != dna.density;
    }
}
