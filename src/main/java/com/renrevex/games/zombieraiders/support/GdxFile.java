/*
 * Adapts a libGDX FileHandle to the engine's File interface so engine code can read, write, test
 * and delete files without depending on libGDX. Each method delegates directly to the wrapped
 * handle.
 */
package com.renrevex.games.zombieraiders.support;

import com.badlogic.gdx.files.FileHandle;
import com.renrevex.ge.files.File;

import java.io.InputStream;
import java.io.OutputStream;

class GdxFile implements File {
	private final FileHandle fileHandle;

	public GdxFile(FileHandle fileHandle) {
		this.fileHandle = fileHandle;
	}

	@Override
	public InputStream read() {
		return fileHandle.read();
	}

	@Override
	public OutputStream write(boolean append) {
		return fileHandle.write(append);
	}

	@Override
	public boolean exists() {
		return fileHandle.exists();
	}

	@Override
	public boolean delete() {
		return fileHandle.delete();
	}

	@Override
	public long lastModified() {
		return fileHandle.lastModified();
	}

	@Override
	public Object getFileHandle() {
		return fileHandle;
	}

	@Override
	public String toString() {
		return fileHandle.toString();
	}

}
