/*
 * Loads one sprite sheet, chosen by C.highDefinition, and cuts it into Sprite and TextureRegion
 * objects kept in static fields. create loads the sheet and sets scale. Every helper then builds
 * its regions through textureRegion, which divides the coordinates by that scale, so callers
 * always pass positions in the high-definition layout. dispose frees the sheet and nulls it so
 * that a later create loads it again.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.entity.Sprite;

public class EntityAssets {
    /**
     * Added to x in charFrames only; at 0 the character strips start exactly at x.
     */
    private static final int CHAR_OFFSET = 0;
    public static Sprite shadow;
    public static Sprite selection;
    public static Sprite blood;
    public static Sprite targetArrow;
    public static Sprite bullet;

    public static Texture texture;

    /**
     * Divisor for every region coordinate: 1 for the high-definition sheet, 2 otherwise, so the
     * same layout numbers serve both sheets.
     */
    private static int scale = 1;

    public static void create() {

        // The null check means a second create keeps the existing sheet and sprites; only after
        // dispose does it load again.
        if (texture == null) {
            Ge.log.v("Creating EntityAssets high definition="+C.highDefinition);
            String path = C.highDefinition ? "data/hi-res/" : "data/low-res/";
            texture = new Texture(C.internal(path+"sprites.png"));
            // scale must be set before the textureRegion calls below; in low-res mode, selection
            // (900,0,100,100) becomes (450,0,50,50).
            scale = C.highDefinition ? 1 : 2;

            selection = new Sprite(0, textureRegion(900+0, 0, 100, 100));
            targetArrow = new Sprite(0, textureRegion(900+0, 100, 50, 50));
            shadow = new Sprite(0, textureRegion(900+50, 100, 50, 50));
            blood = new Sprite(0, textureRegion(250, 550, 50, 50));
            bullet = new Sprite(0, textureRegion(2, 2024, 22, 22));
        }
    }


    /**
     * Two rows of count square frames from one strip: row 0 takes cells 0..count-1 and row 1 the
     * next count cells. With x=0, count=4 and size=50, row 0 starts at 0, 50, 100 and 150, and row
     * 1 at 200, 250, 300 and 350, all at the same y.
     */
    public static TextureRegion[][] frames(int x, int y, int count, int size) {
        TextureRegion[][] frames = new TextureRegion[2][count];

        for (int i=0; i<count; ++i) {
            frames[0][i] = textureRegion(x+i*size, y, size, size);
        }

        for (int i=count; i<count*2; ++i) {
            frames[1][i-count] = textureRegion(x+i*size, y, size, size);


        }

        return frames;
    }
    
    public static TextureRegion[] getFrames(int x, int y, int count, int size) {
        TextureRegion[] frames = new TextureRegion[count];

        for (int i=0; i<count; ++i) {
            frames[i] = textureRegion(x+i*size, y, size, size);
        }

        return frames;
    }

    public static Sprite[][] framesAsSprites(int x, int y, int count, int size) {
        Sprite[][] frames = new Sprite[2][count];

        for (int i=0; i<count; ++i) {
            frames[0][i] = new Sprite(0,textureRegion(x+i*size, y, size, size));
        }

        for (int i=count; i<count*2; ++i) {
            frames[1][i-count] = new Sprite(0,textureRegion(x+i*size, y, size, size));
        }

        return frames;
    }

    public static Sprite[] getFramesAsSprites(int x, int y, int count, int size) {
        Sprite[] frames = new Sprite[count];

        for (int i=0; i<count; ++i) {
            frames[i] = new Sprite(0,textureRegion(x+i*size, y, size, size));
        }

        return frames;
    }

    /**
     * Same two-row split as framesAsSprites, but each Sprite gets 1 instead of 0 as its first
     * argument.
     */
    public static Sprite[][] charFrames(int x, int y, int count, int size) {
        Sprite[][] frames = new Sprite[2][count];

        for (int i=0; i<count; ++i) {
            frames[0][i] = new Sprite(1,textureRegion(x+CHAR_OFFSET+i*size, y, size, size));
        }

        for (int i=count; i<count*2; ++i) {
            frames[1][i-count] = new Sprite(1,textureRegion(x+CHAR_OFFSET+i*size, y, size, size));
        }

        return frames;
    }

    public static Sprite getSprite(int x, int y, int size) {
        return new Sprite(0, textureRegion(x, y, size, size));
    }



    //PRIVATE

    private static TextureRegion textureRegion(int x, int y, int width, int height) {
        // Integer division, so odd values round down when scale is 2; for example, 25 becomes 12.
        return new TextureRegion(texture, x/scale, y/scale, width/scale, height/scale);
    }

    //DISPOSE

    public static void dispose() {
        // Storing the null return clears the field, which lets create's null guard pass again.
        texture = dispose(texture);
    }

    private static Texture dispose(Texture disposable) {
        if (disposable != null) disposable.dispose();
        return null;
    }

    //VISUALS
    public static void updateQuality(boolean lowEndMode) {

        // Does nothing before create or after dispose. Minification stays Nearest in both modes;
        // only magnification switches to Linear when lowEndMode is false.
        if (texture != null) {
            if (lowEndMode) {
                texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            } else {
                texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

            }
        }

    }
}
