package com.pridanix.server.session;

import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.DiscoveryServer;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.Leave;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.types.Constants;
import com.pridanix.api.M;

import java.util.ArrayList;

public class SessionManager {

	public static final int MAX_SESSIONS = 60;

	private final ArrayList<Session> sessionList = new ArrayList<Session>(MAX_SESSIONS);
	public final Session[] sessions;
	public Session[] active;

	private DiscoveryServer discoveryServer;


	public SessionManager () {
		// initialize session data
		sessions = new Session[MAX_SESSIONS];

		reset();
	}

	public void reset() {
		// each session receives a unique single-bit id, that does not repeat itself
		for (int i = 0; i < MAX_SESSIONS; i++) {
			// Ids are single bits from 1L << 1 to 1L << 60, so an entity can hold the set of
			// sessions that see it in one long mask. Bit 0 is never used. A shift of 64 or more
			// would wrap, so more than 63 sessions would reuse bits.
			sessions[i] = new Session(1L << (i + 1));
		}

		active = new Session[0];
	}

	public Session findAvailableSession() {
		for (int i = 0; i < MAX_SESSIONS; i++) {
			// A session is free exactly when it has no player, which leave clears.
			if (sessions[i].player == null) {
				return sessions[i];
			}
		}
		return null;
	}

	public void join(Session session, int userId, byte userRole, String username, Messenger messenger, Entity player) {
		session.join(userId, userRole, username, messenger, player);

		// update active session list
		sessionList.clear();
		for (int i = 0; i < MAX_SESSIONS; i++) {
			if (sessions[i].player != null) {
				sessionList.add(sessions[i]);
			}
		}
		// active is replaced by a new array rather than edited, so a loop over the old array is
		// not disturbed by a join or leave.
		active = sessionList.toArray(new Session[sessionList.size()]);
		sessionList.clear();
	}

	public void leave(Session session) {
		session.leave();

		// update active session list
		sessionList.clear();
		for (int i = 0; i < MAX_SESSIONS; i++) {
			if (sessions[i].player != null) {
				sessionList.add(sessions[i]);
			}
		}
		active = sessionList.toArray(new Session[sessionList.size()]);
		sessionList.clear();
	}

	/**
	 * Send data to all active session messengers.
	 */
	public void broadcast(int type, Object data) {
		for (int i = 0; i < active.length; i++) {
			active[i].messenger.send(type, data);
		}
	}

	/**
	 * Send data to all active session messengers that see this entity.
	 */
	public void broadcastIfVisible(Entity entity, int type, Object data) {
		for (int i = 0; i < active.length; i++) {
			Session session = active[i];
			// Sends only when this session's bit is set in the entity's visibility mask.
			if ((entity.visibleBySessions & session.id) == session.id) {
				session.messenger.send(type, data);
			}
		}
	}

	/**
	 * Stop all active sessions.
	 */
	public void leaveAll() {
		// kick out all connected players
		for (Session session : active) {
			Leave leave = new Leave();
			leave.userId = session.userId;
			leave.charId = session.player.id;
			// Each leave is announced to every active session, including the ones about to be
			// dropped.
			broadcast(M.LEAVE, leave);
		}
		active = new Session[0];

		for (int i = 0; i < MAX_SESSIONS; i++) {
			sessions[i].leave();
		}
	}

	/**
	 * Start the discovery server, broadcasting a signal with the given name
	 * so clients can find this server.
	 */
	public void startDiscovery(String message) {
		try {
			if (S.broadcastAddress != null) {
				if (discoveryServer == null) {
					discoveryServer = new DiscoveryServer();
					// The discovery thread starts only once. Later calls only re-init it with the
					// new message.
					new Thread(discoveryServer).start();
				}
				Ge.log.v("Broadcasting signal to " + S.broadcastAddress);
				// Clients must listen on port 9989.
				discoveryServer.init(S.broadcastAddress, Constants.DISCOVERY_PORT, message);
			} else {
				Ge.log.e("Cannot broadcast signal, address not found");
			}
		} catch (Exception e) {
			// Failures are only logged, and the server keeps running without discovery.
			Ge.log.v("Unable to start discovery server: " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	public void stopDiscovery() {
		if (discoveryServer != null) {
			discoveryServer.stop();
			discoveryServer = null;
		}
	}
}
