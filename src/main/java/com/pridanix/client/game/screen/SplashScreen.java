/*
 * Shows a splash image that fades in, then loads the game's shared services and switches to the
 * main screen. The constructor centres the image on the stage with alpha zero, and render drives
 * the rest: it waits through the first six frames and raises alpha by each frame's delta. Once
 * alpha passes 1 it runs initialize and hands over to MainScreen. If OpenGL ES 2.0 is missing or
 * loading throws, it reports a device error instead.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.renrevex.ge.Ge;
import com.renrevex.ge.i18n.Translate;
import com.pridanix.client.C;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.LevelManager;
import com.pridanix.client.ranking.ScoreManager;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.DayColor;
import com.pridanix.types.Constants;

import java.util.Locale;

public class SplashScreen extends BaseScreen {

    private final Texture texture;
    private final Image logo;

    private int frame;

    public SplashScreen() {
        // The texture is owned by this screen and is released in hide.
        this.texture = new Texture("data/splash.jpg");
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.logo = new Image(texture);
        this.logo.setX((this.stage.getWidth() - this.logo.getWidth()) / 2);
        this.logo.setY(this.stage.getHeight() / 2 - this.logo.getHeight() / 2);
        // Alpha starts at zero so render can fade the logo in from fully transparent.
        this.logo.getColor().a = 0;

        this.stage.addActor(this.logo);
        this.playMusic = null;
    }

    /**
     * Fills the static fields of C and the asset holders, and the order matters. The game XML is
     * read first because sounds, levels and day colours are loaded from it. Settings are loaded
     * before the HUD quality update because that reads lowEndMode.
     */
    private void initialize() {

        // Internationalization
        Locale locale = Locale.getDefault();
        // The second argument is passed as "en" next to the device locale, so English is the
        // likely fallback language.
        Ge.translate = new Translate(locale, "en");
        Ge.translate.setDebug(C.debug);
        Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));

        Ge.log.v("Locale: " + locale + " selected translation: " + Ge.translate.getLanguage());

        // Game Configuration
        C.initGameXML();

        // Sounds
        Sounds.create();
        Sounds.loadFromGameXML();

        // Skins
        HudAssets.create();
        HudAssets.loadBackgroundTexture();

        // Settings
        C.settings = new GameSettings();
        C.settings.load();

        // Scores
        C.scoreManager = new ScoreManager();
        C.scoreManager.load();

        HudAssets.updateQuality(C.settings.lowEndMode);

        // Achievements
        C.achievements = new AchievementManager();
        C.achievements.load();

        // Levels
        C.levelManager = new LevelManager();
        C.levelManager.init(C.gameXML);

        // Game Manager
        C.gameManager = new GameManager();

        // Day color values
        DayColor.init(C.gameXML);
    }

    @Override
    public void render(float delta) {
        // Frames 0 to 5 draw the stage with the logo still invisible. This gives six frames before
        // the fade begins.
        if (frame <= 5) {
            // Do nothing on purpose
        } else if (this.logo.getColor().a < 1) {
            // Alpha grows by elapsed seconds, so the fade takes about one second at any frame
            // rate; at 60 fps, roughly 60 frames of 0.0167 each.
            this.logo.getColor().a += delta;

            if (this.logo.getColor().a > 1) {
                // Clamping to 1 means this branch is entered only once. On an error the fade is
                // not retried and the error is reported once.
                this.logo.getColor().a = 1;

                if (Gdx.gl20 != null) {
                    try {
                        initialize();

                        C.game.setScreen(new MainScreen());
                        // Returning skips the frame count and this screen's final stage draw after
                        // the switch.
                        return;
                    } catch (Throwable t) {
                        if (C.debug) {
                            t.printStackTrace();
                        }
                        C.events.onDeviceError(Constants.ERROR_LOADING_ASSETS);
                    }
                } else {
                    C.events.onDeviceError(Constants.ERROR_OPENGL_REQUIRED);
                }
            }
        }
        frame++;

        super.render(delta);
    }

    @Override
    public void hide() {
        this.texture.dispose();

        // The texture is disposed here because setScreen to MainScreen triggers hide, and the
        // splash is not shown again.
        dispose();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this.stage);
    }

    @Override
    protected void back() {
        // Back on the splash quits the app, since there is no earlier screen to return to.
        Gdx.app.exit();
    }

}
