/*
 * Encodes a chat message as an int id followed by its text written with the base class's writeUTF,
 * and decodes it in the same order. alloc gives each decode a new ChatMessage.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.chat.ChatMessage;

import java.nio.ByteBuffer;

public class ChatSerializer extends Serializer<ChatMessage> {

	/**
	 * Returns DYNAMIC, not a byte count, because the payload length depends on the text.
	 */
	@Override
	public int size() {
		return DYNAMIC;
	}

	@Override
	protected void writeContent(ChatMessage message, ByteBuffer output) {
		output.putInt(message.id);
		writeUTF(output, message.text);
	}

	@Override
	protected void readContent(ChatMessage message, ByteBuffer input) {
		message.id = input.getInt();
		message.text = readUTF(input);
	}

	@Override
	public ChatMessage alloc() {
		return new ChatMessage();
	}

	@Override
	public void free(ChatMessage data) {

	}
}
