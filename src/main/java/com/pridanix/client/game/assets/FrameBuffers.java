/*
 * Keeps two static off-screen render targets shared across the client. create builds each one only
 * while its field is null, so repeat calls reuse them. dispose passes both to C.dispose and stores
 * what it returns.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.light.LightMap;

public class FrameBuffers {
    public static FrameBuffer lights;
    public static FrameBuffer terrain;

    public static void create() {
        if (lights == null) {
            Ge.log.v("Framebuffers created");
            // Square target with an RGBA8888 colour buffer and no depth attachment.
            lights = new FrameBuffer(Pixmap.Format.RGBA8888, LightMap.SIZE, LightMap.SIZE, false);

        }

        if (terrain == null) {
            terrain = new FrameBuffer(Pixmap.Format.RGBA8888, C.terrain.textureSize, C.terrain.textureSize, false);

        }
    }

    public static void dispose() {
        Ge.log.v("Framebuffers disposed");
        lights = C.dispose(lights);
        terrain = C.dispose(terrain);
    }
}
