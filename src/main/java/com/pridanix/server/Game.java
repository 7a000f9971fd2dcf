/*
 * Runs the game loop on its own thread: each tick measures the real elapsed time, advances the
 * network server, runs tasks queued by other threads, updates the world and logic, and fires
 * autosave, statistics and DNA checks from timers that add up elapsed seconds. It holds no game
 * data of its own and reaches everything through the static fields of S. stop only clears a flag;
 * the loop finishes its current pass and then runs the stop callback on the game thread.
 */
package com.pridanix.server;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Game implements Runnable {
    /**
     * Each timer adds up seconds of dt and goes back to 0 once it passes its threshold.
     */
    private float autoUpdateDNATimer;
    private float autoSaveTime;
    private float statsTime;
    /**
     * volatile so a stop() call from another thread is seen by the loop on its next check.
     */
    private volatile boolean running;
    private boolean paused;
    private long interval;
    private long lastTime;
    private float deltaTime;
    private Runnable stopCallback;

    /**
     * A thread-safe queue for handing work to the game thread; tasks run in FIFO order during
     * render.
     */
    public Queue<Runnable> runQueue = new LinkedBlockingQueue<Runnable>();

    public Game() {
        // 15 ms between ticks gives a nominal deltaTime of 0.015 s.
        setInterval(15);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        // run overwrites deltaTime with the measured time on each tick, so this value only matters
        // until the first tick.
        this.deltaTime = interval / 1000f;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public Thread start() {
        Thread thread = new Thread(this);
        thread.start();
        return thread;
    }

    /**
     * Returns at once without waiting; the callback is written before the volatile write to
     * running, so the game thread sees it once it reads running as false.
     */
    public void stop(Runnable callback) {
        stopCallback = callback;
        running = false;
    }

    @Override
    public void run() {
        running = true;
        lastTime = System.currentTimeMillis();

        while (running) {
            // While paused the loop adds a 5 s sleep, but the tick below still runs and its
            // measured dt covers the whole sleep.
            if (paused) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }

            long now = System.currentTimeMillis();
            // dt is real wall-clock time since the previous tick, including render time, e.g. a 15
            // ms sleep plus a 5 ms render gives 0.02 s.
            deltaTime = (now - lastTime) / 1000f;
            lastTime = now;
            render(deltaTime);

            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }

        // The callback runs once, on the game thread, after the final tick, and is then cleared.
        if (stopCallback != null) {
            stopCallback.run();
            stopCallback = null;
        }
    }

    public void render(float dt) {
        if (S.server != null) {
            S.server.render(dt);
        }

        // Drains until the queue is empty, so tasks added while draining also run in this tick.
        while (!runQueue.isEmpty()) {
            runQueue.poll().run();
        }

        if (S.world != null) {
            S.world.update(dt);
            S.logic.update(dt);

            if (S.autoSaveInterval > 0) {
                autoSaveTime += dt;
                // autoSaveInterval is in seconds; with 60 the world saves once about 60 s of dt
                // have built up, and any excess over the threshold is dropped by resetting to 0.
                if (autoSaveTime > S.autoSaveInterval) {
                    autoSaveTime = 0;
                    S.world.save();
                }
            }
        }

        if (S.stats != null && S.statsInterval > 0) {
            statsTime += dt;
            if (statsTime > S.statsInterval) {
                statsTime = 0;
                S.stats.generate();
            }
        }

        if (S.autoUpdateDNA) {
            autoUpdateDNATimer += dt;
            // The DNA file is polled roughly every 20 seconds of game time.
            if (autoUpdateDNATimer > 20) {
                autoUpdateDNATimer = 0;
                S.checkForDNAUpdate();
            }
        }
    }
}
