/*
 * Reads users from a users.dat file under the given base directory. Each lookup rescans the whole
 * listAll result.
 */
package com.pridanix.server.user;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;

import java.util.List;

public class UserDao extends Dao<User> {

	public UserDao(String baseDir) {
		super(Ge.files.external(baseDir + "users.dat"), new UserSerializer());
	}

	public User find(String username) {
		List<User> all = listAll();
		for (User user: all) {
			if (username.equals(user.username)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Returns one more than the largest stored id, so ids 1, 4 and 2 give 5, and an empty store
	 * gives 1.
	 */
	public int nextId() {
		int id = 0; 
		List<User> all = listAll();
		for (User user: all) {
			if (user.id > id) {
				id = user.id;
			}
		}
		return id + 1;
	}
	
}
