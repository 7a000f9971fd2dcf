/*
 * Decides whether a join request may enter by matching the requested username and password hash
 * against the users loaded through a UserDao, and fills the JoinResponse with the verdict, the
 * user id and an error key. The returned byte is the matched user's role, ROLE_PLAYER for a newly
 * created user, and ROLE_NONE otherwise. When no exact match exists and auto-creation is on, a new
 * player account is added and saved, unless find already returns a user with that name.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import java.util.List;

/**
 * Returns user role. -1 is used when user is not found.
 *
 */
public class DaoUserAuthorizer implements UserAuthorizer {

	/**
	 * Checked only when no user matches both name and hash; set by a constructor or by
	 * setAutoCreateUser.
	 */
	private boolean autoCreateUsers;
	
	public DaoUserAuthorizer(boolean autoCreateUsers) {
		this.autoCreateUsers = autoCreateUsers;
	}

	public DaoUserAuthorizer() {
		this(false);
	}
	
	@Override
	public void setAutoCreateUser(boolean autoCreateUser) {
		this.autoCreateUsers = autoCreateUser;
	}
	
	@Override
	public byte authorize(JoinRequest request, JoinResponse response) {
		byte result = User.ROLE_NONE;
		try {
			UserDao users = new UserDao(S.directoryData);
			users.open();
			List<User> list = users.listAll();
			boolean userFound = false;
			for (User user: list) {
				if (user.username.equals(request.user) &&
					user.passwordHash.equals(request.passwordHash)) {
					
					if (user.role == User.ROLE_PENDING) {
						response.authorized = false;
						response.userId = -1;
						response.message = "error.RolePending";
					} else if (user.role == User.ROLE_BANNED) {
						response.authorized = false;
						response.userId = -1;
						response.message = "error.Banned";
					} else if (user.role == User.ROLE_MODERATOR) {
						response.authorized = true;
						response.userId = user.id;
					} else if (user.role == User.ROLE_PLAYER) {
						response.authorized = true;
						response.userId = user.id;
					} else {
						response.authorized = false;
						response.userId = -1;
						response.message = "error.InvalidRole";
					}
					userFound = true;
					result = (byte) user.role;
					break;
				}
			}
			
			if (!userFound) {
				// A known username sent with a wrong hash fails here rather than being created
				// again, so it gets error.InvalidUser.
				if (autoCreateUsers && users.find(request.user) == null) {
					User user = new User();
					user.id = users.nextId();
					user.role = User.ROLE_PLAYER;
					user.username = request.user;
					user.passwordHash = request.passwordHash;
					users.add(user);
					users.save();
					response.authorized = true;
					response.userId = user.id;
					result = User.ROLE_PLAYER;
				} else {
					response.userId = -1;
					response.authorized = false;
					response.message = "error.InvalidUser";
				}
			}
			
			users.close();
			return result;
		} catch (Exception e) {
			response.userId = -1;
			response.authorized = false;
			response.message = "error.UnableToReadUsers";
		}
		return result;
	}

}
