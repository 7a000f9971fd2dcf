/*
 * Implements the File interface on a local java.io.File and turns any failure to open a stream
 * into an unchecked IllegalStateException that carries the path.
 */
package com.renrevex.ge.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A local file backed by java.io.File. */
public class StandardFile implements File {
	java.io.File file;
	public StandardFile(java.io.File file) {
		this.file = file;
	}

	public InputStream read() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Unable to open file to read: " + file, e);
		}
	}

	public OutputStream write(boolean append) {
		try {
			java.io.File parent = file.getParentFile();
			// Missing parent directories are created first so that writing to a new nested path
			// works. The mkdirs result is not checked, so a failure shows up when the stream is
			// opened.
			if (parent != null && !parent.exists()) parent.mkdirs();
			return new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Unable to open file to write: " + file, e);
		}
	}

	public Object getFileHandle() {
		return file;
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean delete() {
		return file.delete();
	}

	public String toString() {
		return file.getAbsolutePath();
	}

	public long lastModified() {
		return file.lastModified();
	}

}
