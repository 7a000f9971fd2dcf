/*
 * Loads and stores a list of records in a file as one stream of serialized entries. open streams
 * the file through a single buffer and, each time the serializer reports a whole entry buffered,
 * decodes it and passes it to a visitor; the default visitor is this object, which appends to the
 * in-memory list. save rewrites the file from that list, one encoded entry at a time.
 */
package com.renrevex.ge.data;

import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

public class Dao<T> implements Visitor<T>{

	private ByteBuffer buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
	private File file;
	private Serializer<T> serializer;
	private ArrayList<T> list;

	public Dao(File file, Serializer<T> serializer) {
		this.file = file;
		this.serializer = serializer;
		
		list = new ArrayList<T>();
	}
	
	public void open() throws IOException{
		// Cleared first so reopening does not append the file's entries a second time.
		list.clear();
		open(this);
	}

	public void open(Visitor<T> visitor) throws IOException {
		if (file.exists()) {
			InputStream is = file.read();
			try {
				ReadableByteChannel rbc = Channels.newChannel(is);
				int read = 0;
				buffer.clear();
				// Runs until the channel reports end of stream with -1.
				while (0 <= read) {
					read = rbc.read(buffer);
					// Drains every complete entry now buffered; a partial entry stays in the
					// buffer, since read compacts it, and is finished by the next channel read.
					while (0 < read && serializer.canRead(buffer)) {
						T data = serializer.alloc();
						serializer.read(data, buffer);
						
						visitor.visit(data);
						serializer.free(data);
					}
				}
			} finally {
				is.close();
			}
		} else {
			Ge.log.e("Unable to open file: " + file + " (does not exists)");
		}
	}

	public void save() throws IOException {
		OutputStream os = file.write(false);
		try {
			WritableByteChannel wbc = Channels.newChannel(os);
			buffer.clear();
			for (T data : list) {
				serializer.write(data, buffer);
				// Flip exposes just the bytes this entry encoded, then clear readies the buffer
				// for the next one, so each entry must fit in BUFFER_SIZE bytes.
				buffer.flip();
				wbc.write(buffer);
				buffer.clear();
			}
		} finally {
			os.close();
		}
	}

	public void close() {
		list.clear();
	}
	
	public List<T> listAll(){
		return list;
	}
	
	public void add(T elt){
		list.add(elt);
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public void visit(T item) {
		list.add(item);
	}
}
