/*
 * Adapts libGDX file handles to the engine's Files and File interfaces. internal and external each
 * wrap the matching Gdx.files handle in a GdxFile, and every GdxFile method passes straight
 * through to that handle. getFileHandle returns the wrapped handle as a plain Object for callers
 * that need the libGDX type.
 */
package com.pridanix.client.files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.renrevex.ge.files.File;
import com.renrevex.ge.files.Files;

import java.io.InputStream;
import java.io.OutputStream;

public class GdxFiles implements Files {

    @Override
    public File internal(String filename) {
        return new GdxFile(Gdx.files.internal(filename));
    }

    @Override
    public File external(String filename) {
        return new GdxFile(Gdx.files.external(filename));
    }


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
        public String toString() {
            // Gives only the file name, without its directory, so two files in different folders
            // can print the same.
            return fileHandle.name();
        }

        @Override
        public long lastModified() {
            return fileHandle.lastModified();
        }

        @Override
        public Object getFileHandle() {
            return fileHandle;
        }
    }
}
