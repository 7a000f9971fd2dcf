/*
 * Loads and frees the static ground textures: five repeating tiles from a high- or low-resolution
 * folder chosen by C.highDefinition, plus one light image. create loads all six together only when
 * wetSandTexture is null. dispose frees and nulls each one. updateQuality switches the five tiles'
 * filtering while they are loaded.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.pridanix.client.C;

public class TerrainAssets {
    public static Texture wetSandTexture, sandTexture, grassTexture, dirtTexture, lightTexture, waterTexture;

    public static void create() {

        if (wetSandTexture == null) {
            // The folder is read only while loading, so a later change to C.highDefinition takes
            // effect only after dispose and create run again.
            String path = C.highDefinition ? "data/hi-res/" : "data/low-res/";
            wetSandTexture = new Texture(Gdx.files.internal(path+"wet-sand.jpg"));
            // Repeat wrapping makes coordinates outside 0..1 tile the image, so u = 2.5 samples
            // the same texel as u = 0.5.
            wetSandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

            sandTexture = new Texture(Gdx.files.internal(path+"sand.jpg"));
            sandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

            grassTexture = new Texture(Gdx.files.internal(path+"grass.jpg"));
            grassTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

            dirtTexture = new Texture(Gdx.files.internal(path+"dirt.jpg"));
            dirtTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

            waterTexture = new Texture(Gdx.files.internal(path+"water.jpg"));
            waterTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

            // Uses a fixed path whatever the resolution setting, and keeps the default wrap mode.
            lightTexture = new Texture(Gdx.files.internal("data/light.png"));
            lightTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        }
    }

    //REMOVE TERRAIN ASSTES

    public static void dispose() {
        wetSandTexture = dispose(wetSandTexture);
        sandTexture = dispose(sandTexture);
        grassTexture = dispose(grassTexture);
        dirtTexture = dispose(dirtTexture);
        waterTexture = dispose(waterTexture);
        lightTexture = dispose(lightTexture);
    }

    /**
     * Returns null so each caller frees and clears its field in one assignment; a null field is
     * skipped, so a second dispose does nothing.
     */
    private static Texture dispose(Texture disposable) {
        if (disposable != null) disposable.dispose();
        return null;
    }

    public static void updateQuality(boolean lowEndMode) {

        // Checking wetSandTexture alone stands for all five tiles, because create sets them
        // together.
        if (wetSandTexture != null) {
            // Low-end mode also uses Nearest when magnifying; otherwise magnified texels blend
            // linearly while minification stays Nearest.
            if (lowEndMode) {
                wetSandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                sandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                grassTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                dirtTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                waterTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            } else {
                wetSandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
                sandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
                grassTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
                dirtTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
                waterTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

            }
        }

    }
}
