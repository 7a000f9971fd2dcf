/*
 * Handles a join request with checks in a fixed order: world started, client version, free session
 * slot, then the user authorizer. Each failure sends a JoinResponse with authorized false and a
 * message key, leaving userId and charId at -1. On success, the response gets the world size and
 * chunk count, a new player entity is created and bound to the free session, every dna is sent,
 * and the join response goes out last.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.types.Constants;
import com.pridanix.api.M;

public class JoinRequestDispatcher implements Dispatcher<JoinRequest> {

	@Override
	public void dispatch(Messenger messenger, int dataType, JoinRequest request) {
		JoinResponse response = new JoinResponse();
		// Both ids stay -1 on every early failure.
		response.userId = -1;
		response.charId = -1;

		if (S.world == null || S.world.entities == null) {
			Ge.log.e("Can't allow user ("+request.user+"), world is not started yet");
			response.authorized = false;
			response.message = "error.WorldNotStarted";
			messenger.send(M.JOIN_RESPONSE, response);
			return;
		}

		// Only older clients are refused. With VERSION_CODE 12, version 11 is refused and versions
		// 12 and 13 pass.
		if (request.versionCode < Constants.VERSION_CODE) {
			Ge.log.i("Can't allow user ("+request.user+") version "+request.versionCode+", required is "+Constants.VERSION_CODE);
			response.authorized = false;
			response.message = "error.UpdateRequired";
			messenger.send(M.JOIN_RESPONSE, response);
			return;
		}

		Session availableSession = S.sessions.findAvailableSession();
		if (availableSession == null) {
			Ge.log.v("Can't allow user ("+request.user+"), server is full");
			response.authorized = false;
			response.message = "error.ServerFull";
			messenger.send(M.JOIN_RESPONSE, response);
			return;
		}

		// authorize sets response.authorized, which is tested next, and returns the role that is
		// stored with the session.
		byte userRole = S.userAuthorizer.authorize(request, response);

		if (!response.authorized) {
			Ge.log.v("Denied "+request.user+" to join the game");
			messenger.send(M.JOIN_RESPONSE, response);
			return;
		}
		
		response.worldSize = S.world.size;
		response.worldChunks = S.world.chunks;
		
		Ge.log.v("Authorized "+request.user+" to join game");

		Entity newPlayer = S.world.initPlayer(request.user);
		newPlayer.connecting = true;
		response.charId = newPlayer.id;
		
		// The session is joined before any dna goes out on this messenger.
		S.sessions.join(availableSession, response.userId, userRole, request.user, messenger, newPlayer);

		// send every dna before the join response
		for (Dna dna : DnaMap.listAll()) {
			messenger.send(M.DNA, dna);
		}
		messenger.send(M.JOIN_RESPONSE, response);
	}

}
