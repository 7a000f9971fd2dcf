/*
 * Payload holding one flag that says whether the game is paused.
 */
package com.pridanix.api.session;

public class Pause {
	public boolean paused;
}
