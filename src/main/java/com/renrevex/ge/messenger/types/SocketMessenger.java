package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Serializer;
import com.renrevex.ge.messenger.MessageNotFoundException;
import com.renrevex.ge.messenger.Messenger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class SocketMessenger extends Messenger {
	private int previousDataTypeSent;
	private int previousDataTypeRead;
	
	/**
	 * Input holds 20 000 bytes and output holds 60 000. A send that overflows output discards
	 * everything queued.
	 */
	private final ByteBuffer input = ByteBuffer.allocateDirect(20 * 1000);
	private final ByteBuffer output = ByteBuffer.allocateDirect(60 * 1000);
	
	public boolean monitoring;
	
	public long bytesSent;
	
	public long bytesReceived;
	
	protected boolean needsFlush;

	SocketChannel socketChannel;

	public void read() {
		if (socketChannel != null && socketChannel.isConnected()) {
			try {
				int bytesRead = socketChannel.read(input);
				// End of stream: the peer closed the connection
				if (bytesRead < 0) throw new EOFException();
				if (bytesRead > 0) {
					// bytesReceived counts only while monitoring, but bytesSent always counts.
					if (monitoring) bytesReceived += bytesRead;
					read(input);
				}
			} catch (Exception e) {
				onConnectionProblem(e);
			}
		}
		else {
			onConnectionRequired();
		}
	}

	// Dispatch every complete message in the buffer; the first byte of a message is its data type
	private void read(ByteBuffer buf) throws MessageNotFoundException {
		int counted = 0;
		// The buffer stays in fill mode, so position counts the bytes held. The type byte is read
		// with absolute get(0), which leaves position unchanged. At least two bytes must be
		// present before a message is examined.
		while (buf.position() > 1) {
			// The byte is signed, so only data types 0 to 127 arrive with their own value.
			int dataType = buf.get(0);
			Serializer<Object> serializer = serializers.get(dataType);
			if (serializer == null) {
				throw new MessageNotFoundException("Socket Messenger cannot read data type " + dataType + " previousDataTypeRead " + previousDataTypeRead);
			}
			previousDataTypeRead = dataType;

			int pos = buf.position();
			int rem = buf.remaining();

			if (serializer.canRead(buf)) {
				try {
					Object object = serializer.alloc();
					serializer.read(object, buf);
					dispatch(serializer.dataType, object);
					serializer.free(object);
					counted++;
				}
				catch (BufferUnderflowException e) {
					Ge.log.e(this.getClass() + " BufferUnderflowException - DataType: " + dataType + " pos:" + buf.position() + "/" + pos + " remaining:" + buf.remaining() + "/" + rem + " repeated: " + counted + " required:" + serializer.requiredSize );
					
					// This shouldn't happen, it means serializer.canRead is not implemented correctly
					throw e;
				}
			}
			else {
				// An incomplete message stays in the buffer until more bytes arrive.
				break;
			}

		}
	}

	@Override
	public synchronized void send(int dataType, Object data) {
		// The data type must have a registered serializer. write appends to the output buffer.
		Serializer<Object> serializer = serializers.get(dataType);
		try {
			serializer.write(data, output);
			needsFlush = true;
		} catch (BufferOverflowException e) {
			Ge.log.v("SocketMessenger Unable to serialize data (BufferOverflowException) - data type: " + dataType + " previous data type: " + previousDataTypeSent);
			// Overflow drops every queued message, not only the current one.
			output.clear();
			onConnectionProblem(e);
		}
		previousDataTypeSent = dataType;
	}
	
	/** Flush the writebuffer
	 * @return the amount of remaining data  */
	public int write() {
		int remaining;
		if (socketChannel != null && socketChannel.isConnected()) {
			try {
				// Flip to drain, then compact back to fill mode with unsent bytes moved to the
				// front; position then counts them.
				output.flip();
				bytesSent += socketChannel.write(output);
				output.compact();
				remaining = output.position();
				needsFlush = remaining > 0;
			} catch (IOException e) {
				Ge.log.v("SocketMessenger Unable to SEND data (BufferOverflowException) - previous data type: " + previousDataTypeSent);
				output.clear();
				// Just close it, might not even be open...
				try { socketChannel.close(); } catch (IOException e1) { e1.printStackTrace(); }
				onConnectionProblem(e);
				// -1 means no write took place.
				remaining = -1;
			}
		}
		else {
			onConnectionRequired();
			remaining = -1;
		}
		return remaining;
	}

	/** Called when reading, writing or serializing fails. */
	protected abstract void onConnectionProblem(Exception e);
	
	/** Something wants to read or write but there's no connection. */
	protected abstract void onConnectionRequired();
}
