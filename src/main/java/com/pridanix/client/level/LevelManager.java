/*
 * Builds the level list once from the game XML, keyed by level id in document order, and later
 * refreshes each level from saved state. init must run before load. load relies on C.settings and
 * C.gameManager already existing. The optional C.levelDecorator is applied when a level is created
 * and again after its state is loaded.
 */
package com.pridanix.client.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.server.S;

import java.util.LinkedHashMap;
import java.util.Map;

public class LevelManager {

    public Map<String, Level> levels;

    public void init(XmlReader.Element root) {
        // Only the first call builds the map; later calls keep the existing levels.
        if (this.levels == null) {
            this.levels = new LinkedHashMap<>();

            XmlReader.Element levelsEl = root.getChildByName("levels");
            for (int i = 0; i < levelsEl.getChildCount(); i++) {
                XmlReader.Element levelEl = levelsEl.getChild(i);
                // The display name is translated, the id becomes worldName, and a missing x, y or
                // size defaults to 0.
                Level level = new Level(
                        Ge.translate(levelEl.getAttribute("name")),
                        levelEl.getAttribute("id"),
                        levelEl.getFloatAttribute("x", 0),
                        levelEl.getFloatAttribute("y", 0),
                        levelEl.getFloatAttribute("size", 0)
                );

                if (C.levelDecorator != null) {
                    C.levelDecorator.decorate(level);
                }

                add(level);
            }
        }
    }

    public void load() {

        // Copy tutorial level on first time
        if (C.settings.firstTimePlaying) {
            // Copies the four tutorial files (terrain, state, entities, info) from the internal
            // maps folder into the external data directory; a GdxRuntimeException is printed and
            // level loading still continues.
            FileHandle terrainFile = (FileHandle) Ge.files.external(S.directoryData + "tutorial.terrain").getFileHandle();

            try {
                FileHandle terrainSource = Gdx.files.internal(S.directoryInternal + "maps/tutorial.terrain");
                FileHandle stateSource = Gdx.files.internal(S.directoryInternal + "maps/tutorial.state");
                FileHandle entitiesSource = Gdx.files.internal(S.directoryInternal + "maps/tutorial.entities");
                FileHandle infoSource = Gdx.files.internal(S.directoryInternal + "maps/tutorial.info");

                terrainSource.copyTo(terrainFile);
                stateSource.copyTo((FileHandle) Ge.files.external(S.directoryData + "tutorial.state").getFileHandle());
                entitiesSource.copyTo((FileHandle) Ge.files.external(S.directoryData + "tutorial.entities").getFileHandle());
                infoSource.copyTo((FileHandle) Ge.files.external(S.directoryData + "tutorial.info").getFileHandle());

                Ge.log.v("Copied tutorial level");

            } catch (GdxRuntimeException e) {
                e.printStackTrace();
            }
        }

        for (Level level : this.levels.values()) {
            C.gameManager.loadLevelState(level);

            // The decorator runs after the state load, so its tutorial and free flags are applied
            // last.
            if (C.levelDecorator != null) {
                C.levelDecorator.decorate(level);
            }
        }
    }

    private void add(Level level) {
        // A repeated id replaces the earlier level but keeps its original position in the
        // LinkedHashMap.
        this.levels.put(level.worldName, level);
    }

    public Level get(String levelId) {
        // Returns null for an unknown id.
        return this.levels.get(levelId);
    }

    public interface LevelDecorator {
        void decorate(Level level);
    }
}
