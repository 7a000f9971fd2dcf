package com.pridanix.server.user.authorizer;

import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;

/**
 * Returns user role. -1 is used when user is not found.
 *
 */
public interface UserAuthorizer {

	void setAutoCreateUser(boolean autoCreateUser);
	byte authorize(JoinRequest request, JoinResponse response);

}
