/*
 * Authorizes every join without checking credentials. Each user gets id 1 and the Player role,
 * except username DEFAULT_USER, who is a Moderator.
 */
package com.pridanix.server.user.authorizer;

import com.renrevex.ge.Ge;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.server.user.User;

/**
 * Returns user role.
 *
 */
public class SimpleUserAuthorizer implements UserAuthorizer {
	/**
	 * Has no effect, since no user store exists here.
	 */
	@Override
	public void setAutoCreateUser(boolean autoCreateUser) {
	}
	
	@Override
	public byte authorize(JoinRequest request, JoinResponse response) {
		byte role = User.ROLE_PLAYER;
		if ("DEFAULT_USER".equals(request.user)) {
			Ge.log.v("User authorized as Moderator");
			role = User.ROLE_MODERATOR;
		}
		
		response.authorized = true;
		response.userId = 1;
		response.message = null;
		return role;
	}
}
