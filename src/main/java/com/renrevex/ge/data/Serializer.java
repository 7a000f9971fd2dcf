/*
 * Encodes and decodes records in a framed binary layout: one type byte, then for variable-length
 * records a two-byte length, then the content written by the subclass. Fixed-length subclasses
 * return their byte count from size(); DYNAMIC ones are first encoded into a scratch buffer so the
 * length can be written ahead. canRead checks from the frame header whether a whole record sits in
 * a buffer being filled, and read then decodes it.
 */
package com.renrevex.ge.data;

import com.renrevex.ge.Ge;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class Serializer<T> implements DataSource<T> {

	static final byte STRING_DELIMITER = 0;
	static Charset charset = Charset.forName("UTF-8");
	public static final int BUFFER_SIZE = 20000;
	private final ByteBuffer tmpBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	private final int size;

	protected static final int SHORT = Short.SIZE / 8;
	protected static final int INT = Integer.SIZE / 8;
	protected static final int FLOAT = Float.SIZE / 8;
	protected static final int LONG = Long.SIZE / 8;
	protected static final int BYTE = Byte.SIZE / 8;
	public static final int DYNAMIC = 0;

	public int requiredSize;
	public int dataType;

	public Serializer() {
		// size() runs before the subclass constructor body, so it must not depend on subclass
		// fields.
		size = size();
	}

	public final void setDataType(int type) {
		this.dataType = type;
	}

	public final void write(T data, ByteBuffer out) {
		out.put((byte) dataType);
		try {
			if (size() == DYNAMIC) {
				tmpBuffer.clear();
				writeContent(data, tmpBuffer);
				int dynSize = tmpBuffer.position();
				// Content is bounded by the 20000-byte scratch buffer, so its length fits a short;
				// 300 content bytes give a 303-byte frame.
				out.putShort((short) dynSize);
				tmpBuffer.flip();
				while (tmpBuffer.hasRemaining()) {
					out.put(tmpBuffer.get());
				}
			} else {
				int pos = out.position();
				writeContent(data, out);
				// A mismatch is only logged; the written bytes stay in the output.
				if (out.position() - pos != size()) {
					Ge.log.e(data + " size is different from " + size()
							+ "! Check the Serializer: " + getClass());
				}
			}
		} catch (BufferOverflowException e) {
			Ge.log.e("" + getClass() + " BufferOverflowException position: "
					+ out.position());
			throw e;
		}
	}

	protected abstract void writeContent(T data, ByteBuffer out);

	protected abstract int size();

	public final boolean canRead(ByteBuffer buffer) {
		boolean result = false;
		// The buffer is in write mode, so position is the count of bytes filled so far.
		int bufferSize = buffer.position();
		if (size == DYNAMIC) {
			if (bufferSize <= 1 + SHORT)
				return false;
			// Absolute getShort reads the length after the type byte without moving position; a
			// stored length of 12 needs 15 bytes, and a fixed size of 8 needs 9.
			requiredSize = 1 + SHORT + buffer.getShort(1);
		} else {
			requiredSize = 1 + size;
		}

		if (bufferSize >= requiredSize) {
			result = true;
		}
		return result;
	}

	public final void read(T data, ByteBuffer buffer) {
		// Callers must have had canRead return true; flip reads from the frame start and compact
		// keeps any trailing bytes in write mode for the next fill.
		buffer.flip();
		// skip the data type byte
		buffer.get();
		if (size == DYNAMIC) {
			// skip the dynamic size
			buffer.getShort();

		}

		readContent(data, buffer);
		buffer.compact();
	}

	protected abstract void readContent(T data, ByteBuffer buffer);

	protected final void writeUTF(ByteBuffer out, String data) {
		if (data != null) {
			out.put(charset.encode(data));
		}
		// The zero byte ends every string, so null is written as the delimiter alone.
		out.put(STRING_DELIMITER);
	}

	protected final String readUTF(ByteBuffer in) {
		ByteBuffer strbuffer = ByteBuffer.allocate(BUFFER_SIZE);

		int len = in.limit() - in.position();
		for (int i = 0; i < len; i++) {
			byte b = in.get();
			if (b == STRING_DELIMITER) {
				break;
			}
			strbuffer.put(b);
		}
		String res = null;
		// An empty string and null both read back as null.
		if (strbuffer.position() != 0) {
			strbuffer.flip();
			res = charset.decode(strbuffer).toString();
		}
		return res;
	}

	protected void writeShorts(short[] shorts, ByteBuffer out) {
		// Arrays carry a short count prefix before their elements.
		out.putShort((short) shorts.length);
		for (short id : shorts) {
			out.putShort(id);
		}
	}

	protected short[] readShorts(ByteBuffer in) {
		short[] shorts = new short[in.getShort()];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = in.getShort();
		}
		return shorts;
	}

	protected void writeInts(int[] ints, ByteBuffer out) {
		out.putShort((short) ints.length);
		for (int id : ints) {
			out.putInt(id);
		}
	}

	protected int[] readInts(ByteBuffer in) {
		int[] ints = new int[in.getShort()];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = in.getInt();
		}
		return ints;
	}

}
