/*
 * Holds the whole server's shared state in static fields: the directories and flags that
 * CastawayServer fills from its properties, plus the session manager, world, game loop, network
 * server and stats. Its lifecycle methods start and stop the network server and the game thread,
 * and a new Game is always started from the old loop's stop callback, so the old loop has exited
 * first. The entity helpers look ids up in the current world, with isSigned also sending an
 * AccessDenied reply when a messenger may not act for a character. Game calls checkForDNAUpdate
 * periodically, which reloads DnaMap when dna.dat has a newer modification time and broadcasts
 * every entry.
 */
package com.pridanix.server;

import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.security.AccessDenied;
import com.pridanix.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.server.session.SessionManager;
import com.pridanix.server.stats.ServerStats;
import com.pridanix.server.user.authorizer.UserAuthorizer;
import com.pridanix.server.waves.GameLogic;
import com.pridanix.server.world.LevelStatsGenerator;
import com.pridanix.server.world.World;
import com.pridanix.types.Difficulty;
import com.pridanix.api.M;

import java.net.InetAddress;

public class S {
    public static String directoryBase;
    public static String directoryInternal = "./";
    public static String directoryData;
    public static String directoryStats;
    public static float timeCorrection = 0.25f;

    public static final PathFinder pathFinder = new PathFinder();
    public static final GameLogic logic = new GameLogic();
    public static LevelStatsGenerator levelStatsGenerator = new ServerStatsGenerator();
    public static boolean sendMessageOfTheDay = false;
    public static boolean timeoutByIdle = false;
    public static boolean autoUpdateDNA = false;

    /**
     * In seconds, compared against dt built up in Game; 0 turns autosave off.
     */
    public static int autoSaveInterval;
    /**
     * 0 is reported at startup as "auto".
     */
    public static int maxEntities = 0;

    public static InetAddress broadcastAddress;
    public static UserAuthorizer userAuthorizer;
    public static SessionManager sessions;

    public static Game game;
    public static World world;
    public static GameServer server;
    public static ServerStats stats;
    /**
     * In seconds; stats are only generated when this is above 0 and stats is set.
     */
    public static float statsInterval;

    /**
     * A null dnaFile turns checkForDNAUpdate into a no-op; startGameThread sets it and
     * stopGameThread clears it.
     */
    private static File dnaFile;
    private static long lastModifiedDNA;

    private S() {
    }

    /**
     * Must run before stopServer or stopGame, both of which use sessions without a null check.
     */
    public static void init(UserAuthorizer userAuthorizer) {
        S.sessions = new SessionManager();

        S.userAuthorizer = userAuthorizer;
        S.userAuthorizer.setAutoCreateUser(true);
    }

    public static void startServer(int port, boolean useSelector) {
        // Any existing server is stopped before the new one is constructed.
        if (server != null) {
            server.stop();
        }

        server = new GameServer(port, useSelector);
    }

    public static void stopServer() {
        if (server != null) {
            // All sessions are left, and then ten render calls with dt 1 give the server several
            // ticks before it is stopped and released.
            sessions.leaveAll();

            for (int i = 0; i < 10; i++) {
                S.server.render(1);
            }

            S.server.stop();
            S.server = null;
        }
    }

    public static void startGameThread(final String worldName) {
        DnaMap.init(true, directoryData);

        // The current modification time becomes the baseline, so only later changes to dna.dat
        // start a reload.
        dnaFile = Ge.files.internal(directoryData + "dna.dat");
        lastModifiedDNA = dnaFile.lastModified();

        world = new World(worldName);
        try {
            // If load returns false a new Easy world is generated; on an exception the method
            // returns with world already replaced, while logic and the game loop are left as they
            // were.
            if (!world.load()) {
                world.generate(Difficulty.Easy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        logic.init();

        if (game != null) {
            // The new Game is created in the old loop's callback, so it starts on the old game
            // thread only after that loop has exited.
            game.stop(new Runnable() {
                @Override
                public void run() {
                    S.game = new Game();
                    S.game.start();
                }
            });
        } else {
            S.game = new Game();
            S.game.start();
        }
    }

    public static void stopGameThread() {
        // Cleared first so no further DNA polling happens while the loop winds down.
        dnaFile = null;

        if (game != null) {
            game.stop(new Runnable() {
                @Override
                public void run() {
                    // Runs on the game thread after its loop has exited, and always saves.
                    stopGame(true);
                }
            });
        } else {
            stopGame(true);
        }
    }

    /**
     * Leaves all sessions and drops the game reference; only with save true is the world saved and
     * cleared, and with false world stays set.
     */
    public static void stopGame(boolean save) {
        sessions.leaveAll();

        game = null;

        if (save) {
            if (world != null) {
                world.save();
                world = null;
            }
        }
    }

    /**
     * Returns the session allowed to act for charId, or null after sending AccessDenied: code 5
     * when there is no world, 4 when the entity is missing or inactive, 3 when no session of this
     * messenger controls it. An entity inside a container is accepted through its parent's session
     * (one level only), and no denial is sent in that case.
     */
    public static Session isSigned(Messenger messenger, int charId, String message) {
        Session session = null;
        if (world == null) {
            AccessDenied accessDenied = new AccessDenied();
            accessDenied.code = 5;
            messenger.send(M.ACCESS_DENIED, accessDenied);
            return null;
        } else {
            Entity entity = world.entities.get(charId);
            if (entity != null && entity.active) {
                // The entity must be controlled, and its session must use this exact messenger; an
                // entity held by another player's session falls through to code 3.
                if (entity.controlled && entity.session != null && entity.session.messenger == messenger) {
                    session = entity.session;
                } else {
                    if (entity.pickState.isInsideContainer()) {
                        Entity parent = world.entities.get(entity.pickState.parentId);
                        if (parent != null && parent.active && parent.controlled && parent.session != null
                                && parent.session.messenger == messenger) {
                            return parent.session;
                        }
                    }

                    AccessDenied accessDenied = new AccessDenied();
                    accessDenied.code = 3;
                    messenger.send(M.ACCESS_DENIED, accessDenied);
                    // message is only used for logging; null skips the log line.
                    if (message != null) {
                        Ge.log.v("Access denied: " + message);
                    }
                    return null;
                }
            } else {
                AccessDenied accessDenied = new AccessDenied();
                accessDenied.code = 4;
                messenger.send(M.ACCESS_DENIED, accessDenied);
                if (message != null) {
                    Ge.log.v("Access denied: " + message);
                }
                return null;
            }
        }

        return session;
    }

    /**
     * True only when a world exists and the entity is active or controlled; a missing world or
     * entity gives false.
     */
    public static boolean isValidEntity(int id) {
        boolean result = false;

        if (world != null) {
            Entity entity = world.entities.get(id);
            if (entity != null) {
                if (entity.active || entity.controlled) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * A negative id or a missing world returns null without a lookup; an entity that is neither
     * active nor controlled is still returned, with an error logged.
     */
    public static Entity entity(int id) {
        Entity entity = null;
        if (world != null && id >= 0) {
            entity = world.entities.get(id);
            if (entity != null && (!entity.active && !entity.controlled)) {
                Ge.log.e(entity + " is not active - created=" + entity.created + ", requestRemoval=" + entity.requestRemoval);
            }
        }
        return entity;
    }

    /**
     * Removes the four files named after the world with .info, .terrain, .entities and .state in
     * the data directory, skipping any that do not exist.
     */
    public static void deleteWorld(String world) {
        Ge.log.v("Deleting " + world);

        File info = Ge.files.external(directoryData + world + ".info");
        if (info.exists()) {
            info.delete();
            Ge.log.v("Deleted: " + info);
        }

        File terrain = Ge.files.external(directoryData + world + ".terrain");
        if (terrain.exists()) {
            terrain.delete();
            Ge.log.v("Deleted: " + terrain);
        }

        File entities = Ge.files.external(directoryData + world + ".entities");
        if (entities.exists()) {
            entities.delete();
            Ge.log.v("Deleted: " + entities);
        }

        File state = Ge.files.external(directoryData + world + ".state");
        if (state.exists()) {
            state.delete();
            Ge.log.v("Deleted: " + state);
        }
    }

    public static void checkForDNAUpdate() {
        if (dnaFile != null) {
            long lastModified = dnaFile.lastModified();
            // Only a strictly newer timestamp triggers a reload, e.g. baseline 1000 and file 1500
            // reloads and sets the baseline to 1500, so one change is handled once.
            if (lastModified > lastModifiedDNA) {
                lastModifiedDNA = lastModified;

                Ge.log.i("Detected DNA changes, updating...");

                DnaMap.init(true, directoryData);

                Ge.log.i("Broadcasting DNA changes...");
                if (S.sessions != null) {
                    // Every DNA entry is broadcast as its own message to the sessions.
                    for (Dna dna : DnaMap.listAll()) {
                        S.sessions.broadcast(M.DNA, dna);
                    }
                }

                Ge.log.i("DNA update complete!");
            }
        }
    }
}
