/*
 * Message payload pairing an int id with a line of text; SudoDispatcher logs its text and adds it
 * to the HUD chat.
 */
package com.pridanix.api.chat;

public class ChatMessage {
	public int id;
	public String text;
}
