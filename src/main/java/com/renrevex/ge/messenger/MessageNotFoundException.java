/*
 * Checked exception that carries only a message, with no cause.
 */
package com.renrevex.ge.messenger;

public class MessageNotFoundException extends Exception {

	public MessageNotFoundException(String message) {
		super(message);
	}
}
