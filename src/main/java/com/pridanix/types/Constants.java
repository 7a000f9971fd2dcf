/*
 * Shared protocol, networking, vision and message constants. MSG_ values are short "error." keys,
 * while ERROR_ values are full user-facing sentences.
 */
package com.pridanix.types;

public interface Constants {
	byte VERSION_CODE = 2;
	String VERSION = "v1.0.4";
	int DEFAULT_PORT = 9091;
	String DEFAULT_WORLD = "world";
	String DEFAULT_LOCAL_USER = "DEFAULT_USER";
	String DEFAULT_LOCAL_PASSWORD = "DEFAULT_PASSWORD";
	/**
	 * Negative value, so it can't collide with an id counted up from zero.
	 */
	int UNAUTHORIZED_ID = -1;
	int CLIENT_VISION_RANGE = 15;
	/**
	 * Precomputed square of the client range, 15*15 = 225.
	 */
	int CLIENT_VISION_RANGE2 = CLIENT_VISION_RANGE*CLIENT_VISION_RANGE;
	int VISION_RANGE = 12;
	/**
	 * Precomputed square of the vision range, 12*12 = 144.
	 */
	int VISION_RANGE2 = VISION_RANGE*VISION_RANGE;
	int DISCOVERY_PORT = 9989;
	
	/**
	 * Each of these values shares the "error." prefix, unlike the plain-text ERROR_ messages
	 * below.
	 */
	String MSG_SERVER_FULL = "error.ServerFull";
	String MSG_ROLE_PENDING = "error.RolePending";
	String MSG_BANNED = "error.Banned";
	String MSG_INVALID_ROLE = "error.InvalidRole";
	String MSG_INVALID_USER = "error.InvalidUser";
	String MSG_UNABLE_TO_READ_USERS = "error.UnableToReadUsers";
	String MSG_FULL_GAME_REQUIRED = "error.FullGameRequired";
	String MSG_WORLD_NOT_STARTED = "error.WorldNotStarted";
	String MSG_UPDATE_REQUIRED = "error.UpdateRequired";
	String ERROR_OPENGL_REQUIRED = "Sorry, your device is not supported (OpenGL 2.0 is required)";
	String ERROR_MESSENGER = "Communication problem, verify if you and the host have the same version of the game.";
	/**
	 * Ends with "Error: " so a caller can append the failure detail; the same holds for
	 * ERROR_WORLD_BUILD.
	 */
	String ERROR_WORLD_START = "Problem starting world. Please contact support at feedback@support.example\nError: ";
	String ERROR_WORLD_BUILD = "Problem generating new world. Please contact support at feedback@support.example\nError: ";
	String ERROR_OUT_OF_MEMORY = "Sorry, your device don't have enough memory to load assets.";
	String ERROR_LOADING_ASSETS = "Unable to load assets, please try reinstalling";
	String ERROR_FILE_ACCESS_DENIED = "This game requires access to your SD card, but your device doesn't seem to allow it.";
}
