/*
 * Checks how DaoUserAuthorizer answers join requests against users stored through UserDao. The
 * role decides whether a known user may join, and a wrong password is refused. An unknown name
 * becomes a new player only while automatic creation is on. users() saves four users in the order
 * pending, player, moderator, banned, with ids 1 to 4, roles 0 to 3 and the MD5 of "pw" as each
 * password hash.
 */
package com.pridanix.server.user.authorizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.TestServer;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;
import com.renrevex.ge.utils.MD5;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaoUserAuthorizerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The test shows that true turns automatic user creation on until setAutoCreateUser(false) is
	 * called.
	 */
	private final DaoUserAuthorizer authorizer = new DaoUserAuthorizer(true);
	/**
	 * Holds the response of the latest join, so the asserts can read it after the call.
	 */
	private JoinResponse response;

	@Before
	public void users() throws Exception {
		TestServer.setUp(folder.getRoot());
		UserDao dao = new UserDao(S.directoryData);
		String[] names = {"pending", "player", "moderator", "banned"};
		for (int role = 0; role < names.length; role++) {
			User user = new User();
			user.id = role + 1;
			user.username = names[role];
			user.passwordHash = MD5.digest("pw");
			user.role = role;
			dao.add(user);
		}
		dao.save();
	}

	/**
	 * Hashes the password with MD5 before sending it, and returns the role the authorizer reports;
	 * each call replaces response.
	 */
	private int join(String user, String password) {
		JoinRequest request = new JoinRequest();
		request.user = user;
		request.passwordHash = MD5.digest(password);
		response = new JoinResponse();
		return authorizer.authorize(request, response);
	}

	@Test
	public void rolesDecideWhoJoins() throws Exception {
		assertEquals(User.ROLE_PLAYER, join("player", "pw"));
		assertTrue(response.authorized);
		// player was saved second, so its id is 2.
		assertEquals(2, response.userId);
		assertEquals(User.ROLE_MODERATOR, join("moderator", "pw"));
		assertTrue(response.authorized);

		join("pending", "pw");
		assertFalse(response.authorized);
		assertEquals("error.RolePending", response.message);
		join("banned", "pw");
		assertFalse(response.authorized);
		assertEquals("error.Banned", response.message);

		// a wrong password creates no second "player"
		join("player", "guess");
		assertFalse(response.authorized);
		assertEquals("error.InvalidUser", response.message);

		assertEquals(User.ROLE_PLAYER, join("newcomer", "pw"));
		assertTrue(response.authorized);
		// The saved users hold ids 1 to 4, so the created user gets 5.
		assertEquals(5, response.userId);
		authorizer.setAutoCreateUser(false);
		join("stranger", "pw");
		assertEquals("error.InvalidUser", response.message);

		// A fresh dao reads the saved data back. It proves newcomer was stored, and that neither
		// the wrong password nor stranger added a user: 4 saved plus 1 created makes 5.
		UserDao dao = new UserDao(S.directoryData);
		dao.open();
		assertEquals(5, dao.listAll().size());
		assertEquals(User.ROLE_PLAYER, dao.find("newcomer").role);
	}
}
