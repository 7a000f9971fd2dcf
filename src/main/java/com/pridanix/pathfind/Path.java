/*
 * Stores a walking path as reusable Step objects and moves an entity along it over time. step()
 * appends points: the first is the final destination, and move() walks from the highest index down
 * to index 0. After begin() and the appends, end() adds the step walked first, and repeated move()
 * calls update x, y and terrainDna until it returns false. toMotionState() predicts the position a
 * time ahead without changing any state.
 */
package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.MotionState;

public class Path {

    /**
     * Caps both the steps entered in one walk (stepCount) and count in canCompletePath.
     */
    private final static int MAX_STEPS = 1000;
    private final static int MOVE_THRESHOLD = 15;
    private final static float SPEED_FACTOR = .25f;

    /**
     * Live steps; after move() enters a step, that step sits at index count and its target at
     * count - 1.
     */
    public int count;
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;
    public float speed;
    public float velX, velY, vel;
    public boolean movementDetected;

    public Dna terrainDna;
    public float finalDestinationX;
    public float finalDestinationY;

    public boolean densityChanged;

    private Step[] steps;
    /**
     * Step overlapped by the last successful move(), so end() can start from the current position.
     */
    private Step lastStep;
    /**
     * Step move() walks from; when null, the next move() enters a new step.
     */
    private Step step;
    private int stepCount;
    /**
     * Distance along step, reset to 0 on entering a step, so any overshoot is dropped.
     */
    private float stepDistance;
    private int moveThresholdCount;
    /**
     * Density factor set by one move() and applied to vel on the next.
     */
    private float speedMultiplier = 1;

    public void begin() {
        count = 0;
        stepCount = 0;
        stepDistance = 0;
        vel = velX = velY = 0;
        densityChanged = false;
        moveThresholdCount = 0;
        movementDetected = false;
    }

    public void end(Step s) {
        end(s.x, s.y, s.dna, s.node);
    }

    public void end(Node n) {
        end(n.x, n.y, n.dna, n);
    }

    public void end(float x, float y, Dna dna, Node node) {
        if (count > 0) {

            // Nulling step makes the next move() enter the step appended here.
            step = null;
            // When a step was in progress, finish at the current position
            if (lastStep != null) {
                step(this.x, this.y, dna, node);
                lastStep = null;
            } else {
                step(x, y, dna, node);
            }
        }
    }

    public void step(Node node) {
        step(node.x, node.y, node.dna, node);
    }

    public void step(Step step) {
        step(step.x, step.y, step.dna, step.node);
    }

    public void step(float x, float y, Dna dna, Node node) {

        // Grows by 32 slots and overwrites kept Step objects, so a reused path allocates nothing
        // new.
        if (steps == null) {
            steps = new Step[32];
        } else if (count >= steps.length) {
            // Extend
            Step[] newSteps = new Step[steps.length + 32];
            System.arraycopy(steps, 0, newSteps, 0, steps.length);
            steps = newSteps;
        }

        Step step = steps[count];
        if (step == null) {
            step = new Step();
            steps[count] = step;
        }

        step.x = x;
        step.y = y;
        step.dna = dna;
        step.node = node;

        if (count == 0) {
            step.length = 0;
            finalDestinationX = step.x;
            finalDestinationY = step.y;
        } else {
            // length is the distance back to the previous step, the one walked toward. The first
            // step gets 0, and coincident points get .0001 so move() never divides by 0.
            Step next = steps[count - 1];
            float dx = next.x - x;
            float dy = next.y - y;
            float len = dx * dx + dy * dy;

            if(len == 0) {
            	step.length = .0001f;
            } else {
            step.length = (float) Math.sqrt(len);
            }
        }

        count++;
    }

    public boolean toMotionState(float delta, MotionState state) {

        if (count > 0) {
            // Walks on from stepDistance by vel*delta across step lengths: 3 + 10*.5 = 8 on a step
            // of length 5 carries 3 into the next. Step 0 has length 0, so reaching it gives the
            // destination.
            float stepDistTmp = (stepDistance + vel * delta);
            // move keeps the step it entered at index count; before the first move, the walk
            // starts at count - 1
            int i = step != null ? count : count - 1;
            Step s = steps[i];

            while (i > 0 && stepDistTmp > s.length) {
                i--;
                stepDistTmp = stepDistTmp - s.length;
                s = steps[i];
            }

			if (s.length == 0) {
				state.x = finalDestinationX;
				state.y = finalDestinationY;
			} else {

            	float nextX, nextY;
                if (i <= 0) {
                    nextX = finalDestinationX;
                    nextY = finalDestinationY;
                } else {
                    Step nextStep = steps[i - 1];
                    nextX = nextStep.x;
                    nextY = nextStep.y;
                }

                float dx = nextX - s.x;
                float dy = nextY - s.y;
                float moveX = dx / s.length;
                float moveY = dy / s.length;

                float velX = moveX * stepDistTmp;
                float velY = moveY * stepDistTmp;

                state.x = s.x + velX;
                state.y = s.y + velY;
            }
            state.destX = (short) finalDestinationX;
            state.destY = (short) finalDestinationY;
            state.vel = vel;
            // Terrain comes from the step move last entered (the first step before any move), not
            // from the predicted one.
            state.terrainDna = (short) (step != null ? step : steps[count - 1]).dna.id;

            return true;
        } else {
        	return false;
        }
    }

    public boolean move(float speed, float delta, boolean canFly) {
        boolean result = false;
        this.speed = speed;
        this.lastStep = null;

        if (count >= 1) {

            // --- Speed
            vel = (speed * speedMultiplier * SPEED_FACTOR);

            // --- Move the step distance
            stepDistance += (vel * delta);

            // With 3 steps, the first call sets count to 2 and walks steps[2] toward steps[1].
            // When count reaches 0, the position snaps to steps[0] and false is returned.
            if (step == null || stepDistance > step.length) {
                count--;
                step = steps[count];
                stepDistance = 0;
                stepCount++;
                moveThresholdCount++;
                movementDetected = (moveThresholdCount >= MOVE_THRESHOLD);
                if (movementDetected) {
                    moveThresholdCount = 0;
                }

                if (count == 0 || stepCount >= MAX_STEPS) {
                    x = step.x;
                    y = step.y;
                    terrainDna = step.dna;
                    movementDetected = false;
                    moveThresholdCount = 0;
                    return false;
                }
            }

            Step nextStep = steps[count - 1];
            // A change reported by the step ahead drops the whole path.
            if (nextStep.checkForDensityChange()) {
                count = 0;
                densityChanged = true;
                movementDetected = false;
                moveThresholdCount = 0;
                return false;
            } else {
                // Step currently being walked over
                Step overlap;
                // Past halfway along step, the step ahead sets density and terrain.
                if (stepDistance * 2f > step.length) {
                    overlap = nextStep;
                } else {
                    overlap = step;
                }

                // Speed multiplier based on density
                if (canFly) {
                    speedMultiplier = 1;
                } else {
                    // Density 40 gives .6, 95 gives .05 raised to .1, and 100 or more gives 1.25.
                    speedMultiplier = (100 - overlap.dna.density) / 100f;
                    if (overlap.dna.density >= 100) {
                        speedMultiplier = 1.25f; // Move quicker over 100 density
                    }
                    if (speedMultiplier < .1f) {
                        speedMultiplier = .1f;
                    }
                }

                // Position
                deltaX = nextStep.x - step.x;
                deltaY = nextStep.y - step.y;

                // Direction
                float moveX = deltaX / step.length;
                float moveY = deltaY / step.length;

                // Our velocity
                velX = stepDistance * moveX;
                velY = stepDistance * moveY;

                // What entity are walking over
                x = step.x + velX;
                y = step.y + velY;
                terrainDna = overlap.dna;
                lastStep = overlap;
                result = true;
            }
        }
        return result;
    }

    public void clear() {
        count = 0;
        lastStep = null;
    }

    public boolean canCompletePath() {
        // Needs a step to walk from and one to reach.
        return count > 1 && count < MAX_STEPS;
    }
}
