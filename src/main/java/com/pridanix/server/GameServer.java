/*
 * Serves game clients over TCP with the game's serializers and dispatchers, adding two things on
 * top of the base server. When a client disconnects and its messenger carries a Session, every
 * other active session is sent a Leave message and the session is removed. When monitoring is on,
 * each render call adds up the cumulative byte counters of the connected clients about once per
 * second, logs the per-second difference, and stop logs totals from the last sample.
 */
package com.pridanix.server;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.ServerSocketMessenger;
import com.renrevex.ge.server.TCPServer;
import com.pridanix.api.session.Leave;
import com.pridanix.serializer.GameSerializers;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.session.Session;
import com.pridanix.api.M;

public class GameServer extends TCPServer {
    /**
     * timer collects seconds since the last sample; totalTime counts the samples taken and serves
     * as the seconds divisor in displayStats.
     */
    private float timer;
    private float totalTime;
    public long bytesSentPerSecond;
    public long bytesReceivedPerSecond;
    /**
     * Sums of all client counters at the previous sample, used as the baseline for the next rate.
     */
    private long lastByteSentCount;
    private long lastBytesReceivedCount;
    public boolean monitoring;

    public GameServer(int port, boolean useSelector) {
        super(port, new GameSerializers(), new ServerDispatchers(), useSelector);
    }

    @Override
    public void onClientDisconnected(Messenger messenger) {
        // The base class handles the disconnect before the game-level cleanup below.
        super.onClientDisconnected(messenger);

        Object userData = messenger.getUserData();
        // Messengers whose user data is not a Session, including null, get no Leave broadcast.
        if (userData instanceof Session) {
            Session leavingUser = (Session) userData;

            if (leavingUser != null) {
                Leave message = new Leave();
                message.userId = leavingUser.userId;
                message.charId = leavingUser.player.id;

                // Every active session except the leaving one is told which user and character
                // left.
                for (Session session : S.sessions.active) {
                    if (session != leavingUser) {
                        session.messenger.send(M.LEAVE, message);
                    }
                }

                Ge.log.i("Player left (client disconnected): " + leavingUser.username);
                // The session is removed only after the broadcast loop has finished going through
                // the active sessions.
                S.sessions.leave(leavingUser);
            }
        }
    }

    public void setMonitoring(boolean on) {
        this.monitoring = on;
    }

    @Override
    public void render(float dt) {
        super.render(dt);

        if (monitoring) {
            timer += dt;
            // The check runs once per render, so a sample fires on the first tick past one second
            // and resetting timer to 0 drops the overshoot.
            if (timer > 1) {
                totalTime += 1;
                timer = 0;

                long sent = 0;
                long recv = 0;
                // Also copies the monitoring flag onto each messenger, so clients that connected
                // after monitoring was switched on get it at the next sample.
                for (ServerSocketMessenger m : clients) {
                    m.monitoring = monitoring;
                    sent += m.bytesSent;
                    recv += m.bytesReceived;
                }

                // The rate is the change in the summed totals, e.g. 5000 then 7000 gives 2000; it
                // is clamped to 0 because a disconnecting client takes its counters out of the sum
                // and can make it shrink.
                bytesSentPerSecond = sent - lastByteSentCount;
                bytesReceivedPerSecond = recv - lastBytesReceivedCount;
                if (bytesSentPerSecond < 0) {
                    bytesSentPerSecond = 0;
                }
                if (bytesReceivedPerSecond < 0) {
                    bytesReceivedPerSecond = 0;
                }

                lastByteSentCount = sent;
                lastBytesReceivedCount = recv;

                Ge.log.s("Sent: " + bytesSentPerSecond + " Received: " + bytesReceivedPerSecond);
            }
        }
    }

    /**
     * Uses the last sampled sum of the clients connected at that time, e.g. 204800 bytes over 100
     * samples logs 200 kb and 2 kb/s; nothing is logged if no sample was taken.
     */
    public void displayStats() {
        if (totalTime > 0) {
            long totalSent = (long) (lastByteSentCount / 1024f);
            long totalReceived = (long) (lastBytesReceivedCount / 1024f);
            long kbpsSent = (long) (lastByteSentCount / totalTime / 1024f);
            long kbpsReceived = (long) (lastBytesReceivedCount / totalTime / 1024f);
            Ge.log.s("Total sent: " + totalSent + "kb | " + kbpsSent + " kb/s");
            Ge.log.s("Total received: " + totalReceived + "kb | " + kbpsReceived + " kb/s");
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Statistics are logged after the base server has stopped.
        displayStats();
    }
}
