/*
 * Supplies engine File objects backed by libGDX, resolving internal assets and writable files.
 */
package com.renrevex.games.zombieraiders.support;

import com.badlogic.gdx.Gdx;
import com.renrevex.ge.files.File;
import com.renrevex.ge.files.Files;

public class GdxFiles implements Files {

	@Override
	public File internal(String filename) {
		return new GdxFile(Gdx.files.internal(filename));
	}

	@Override
	public File external(String filename) {
		// Falls back to app-local storage when external storage is unavailable, so callers always
		// get a writable location.
		return Gdx.files.isExternalStorageAvailable() ?
				new GdxFile(Gdx.files.external(filename)) : new GdxFile(Gdx.files.local(filename));
	}
}
