package com.renrevex.ge.files;

/** Platform agnostic access to internal (bundled) and external (writable) files. */
public interface Files {

	File internal(String filename);

	File external(String filename);
}
