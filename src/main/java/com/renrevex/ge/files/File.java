package com.renrevex.ge.files;

import java.io.InputStream;
import java.io.OutputStream;

/** Platform agnostic way of getting information from a file. */
public interface File {

	/** Read file and get InputStream. It's up to you to correctly close the InputStream! */
	InputStream read();

	/** Write file and get OutputStream. It's up to you to correctly close the OutputStream! */
	OutputStream write(boolean append);

	/**
	 * For StandardFile this is the backing java.io.File.
	 */
	Object getFileHandle();
	
	boolean exists();
	
	/**
	 * True only if the file was actually removed.
	 */
	boolean delete();

	/** Last modified time in ms */
	public long lastModified();
}
