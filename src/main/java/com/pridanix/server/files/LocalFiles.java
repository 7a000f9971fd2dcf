/*
 * Maps the engine's file interface onto the local file system. Both internal and external wrap the
 * given name in a plain java.io.File, so the two kinds of name resolve the same way. Each
 * LocalFile passes reads, writes, existence checks, deletion and timestamps straight to that file.
 */
package com.pridanix.server.files;

import com.renrevex.ge.files.File;
import com.renrevex.ge.files.Files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFiles implements Files {
	@Override
	public File internal (String filename) {
		return new LocalFile(new java.io.File(filename));
	}

	@Override
	public File external (String filename) {
		return new LocalFile(new java.io.File(filename));
	}
	
	class LocalFile implements File {
		java.io.File file;

		public LocalFile(java.io.File file) {
			this.file = file;
		}

		@Override
		public InputStream read() {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A failed open surfaces as an unchecked IllegalStateException with the
				// FileNotFoundException as its cause, so callers need no checked handling.
				throw new IllegalStateException("Unable to open file to read: " + file, e);
			}
		}

		@Override
		public OutputStream write(boolean append) {
			try {
				// append true adds to the end of an existing file; false truncates it first.
				return new FileOutputStream(file, append);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException("Unable to open file to write: " + file, e);
			}
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		@Override
		public boolean delete() {
			return file.delete();
		}

		@Override
		public String toString () {
			return file.toString();
		}

		@Override
		public long lastModified () {
			return file.lastModified();
		}

		@Override
		public Object getFileHandle() {
			return file;
		}
	}
}
