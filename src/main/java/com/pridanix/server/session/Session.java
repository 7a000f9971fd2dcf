package com.pridanix.server.session;

import com.renrevex.ge.messenger.Messenger;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.user.User;

public class Session {

	public int userId;
	public byte userRole;
	public String username;
	public Messenger messenger;
	public final long id;

	public Entity player;


	protected Session(long sessionId) {
		this.id = sessionId;
	}

	/**
	 * Join the session. Set session active and store the connection.
	 */
	protected void join(int userId, byte userRole, String username, Messenger messenger, Entity player) {
		this.userId = userId;
		this.userRole = userRole;
		this.username = username;
		this.messenger = messenger;
		this.player = player;

		// The links go both ways: the player points back here and the messenger carries this
		// session. leave must clear both.
		player.session = this;
		// used on messenger disconnection
		messenger.setUserData(this);
	}

	/**
	 * Leave session. Set inactive and delete all states.
	 */
	protected void leave() {
		userId = 0;
		// userId 0 and role -1 mark an unused session.
		userRole = User.ROLE_NONE;
		username = null;

		if (messenger != null) {
			messenger.setUserData(null);
			messenger = null;
		}
		if (player != null) {
			player.session = null;
			player = null;
		}
	}
}
