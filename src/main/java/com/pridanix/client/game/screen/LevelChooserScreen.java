/*
 * Shows a scrollable map of levels, each drawn as a clickable icon at its own map position, plus a
 * side panel for the selected level that offers continue or reset, a new-game difficulty choice,
 * or a buy option, depending on the level's state. show() reloads the level list and rebuilds the
 * icons. select() moves the highlight and swaps in a freshly built LevelPanel. Starting a new game
 * stores the level in generatingLevel and shows a progress panel. render() then polls generation
 * progress each frame until it reaches 100 and starts the game on a background thread.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.ScrollingBackground;
import com.pridanix.types.Difficulty;

public class LevelChooserScreen extends BaseScreen {

    /**
     * Level whose world is being generated. While non-null, render() polls progress; it is cleared
     * once the game starts.
     */
    private Level generatingLevel;
    /**
     * Last percentage shown. newGame sets it to -1 so the first poll always updates the label,
     * even when it reads 0.
     */
    private int lastProgress;
    private final CheckBox multiplayerBox;
    /**
     * Highlighted button, or null when nothing is selected. Across reloads it survives only
     * through its Level, as load() shows.
     */
    private LevelButton selected;

    private final Texture texture;
    private final ScrollPane windowScroller;
    private final Group levelsGroup;
    private final ScrollingBackground bg;
    private LevelPanel levelPanel;
    private final Group generatePanel;
    private final Label generateProgress;

    /**
     * Seconds accumulated for the pulse in render(). It is never reset, so the pulse phase carries
     * over between selections.
     */
    private float selectTimer;

    /**
     * Builds the fixed widgets once. Level buttons are added later by load() so they can be
     * rebuilt every time the screen is shown.
     */
    public LevelChooserScreen() {

        // check for pending purchases
        C.events.onCheckForPurchase();

        texture = new Texture(C.internal("data/lc-water.jpg"));
        // Repeat wrap lets the water texture tile across the whole scrolling background.
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        levelsGroup = new Group();
        // LevelButton flips level.y against this height, so changing it moves every level on the
        // map.
        levelsGroup.setWidth(1500);
        levelsGroup.setHeight(1500);

        bg = new ScrollingBackground(texture, 3, 3, 0, 0);
        bg.setWidth(levelsGroup.getWidth());
        bg.setHeight(levelsGroup.getWidth());
        // Clicking open water, outside any icon, deselects the current level.
        bg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                select(null);
            }
        });

        windowScroller = new ScrollPane(levelsGroup);
        // The pane fills the stage, and overscroll is off so dragging stops at the edges of the
        // 1500-unit group.
        windowScroller.setOverscroll(false, false);
        windowScroller.setWidth(stage.getWidth());
        windowScroller.setHeight(stage.getHeight());
        stage.addActor(windowScroller);

        // Paper strip behind the back button and checkbox. Its width is only set once the checkbox
        // has been placed.
        Image backBg = new Image(HudAssets.skinPaper);
        backBg.setHeight(80);
        backBg.setY(-5);
        stage.addActor(backBg);

        final Button back = HudUtils.textButton(Ge.translate("levels.Back"));
        back.setX(10);
        back.setY(10);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        stage.addActor(back);

        multiplayerBox = new CheckBox(Ge.translate("levels.Multiplayer"), HudAssets.checkBoxDarkStyle);
        {
            // The checkbox starts 10 units right of the back button's right edge.
            multiplayerBox.setX(back.getX() + 10 + back.getWidth());
            multiplayerBox.setY(10);
        }
        stage.addActor(multiplayerBox);
        // The strip runs from 0 to the checkbox's right edge plus 20. For example, a checkbox at
        // x=150 with preferred width 120 gives a strip 290 wide.
        backBg.setWidth(multiplayerBox.getX() + multiplayerBox.getPrefWidth() + 20);

        // Built here but only added to the stage by newGame. It matches LevelPanel's 280 size and
        // right-edge position, so it takes that panel's place on screen.
        generatePanel = new Group();
        {

            generatePanel.setWidth(280);
            generatePanel.setHeight(280);
            generatePanel.setX(stage.getWidth() - generatePanel.getWidth());

            Image gback = new Image(HudAssets.skinPaper);
            {
                gback.setWidth(generatePanel.getWidth());
                gback.setHeight(generatePanel.getHeight());
            }
            generatePanel.addActor(gback);

            Label generateLabel = new Label(Ge.translate("levels.Generating"), HudAssets.labelDarkStyle);
            {
                generateLabel.setWrap(true);
                generateLabel.setAlignment(Align.center);
                generateLabel.setWidth(generatePanel.getWidth());
                generateLabel.setX(0);
                generateLabel.setY(generatePanel.getHeight() - generateLabel.getPrefHeight() - 40);
            }
            generatePanel.addActor(generateLabel);

            generateProgress = new Label(0 + "%", HudAssets.labelDarkStyle);
            {
                generateProgress.setWrap(true);
                generateProgress.setAlignment(Align.center);
                generateProgress.setWidth(generatePanel.getWidth());
                generateProgress.setX(0);
                // Vertically centred: with a 280-high panel and a 30-high label, Y = (280 - 30) /
                // 2 = 125.
                generateProgress.setY((generatePanel.getHeight() - generateProgress.getPrefHeight()) / 2);
            }
            generatePanel.addActor(generateProgress);

        }
    }

    @Override
    protected void back() {
        C.backToMainMenu();
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // The texture is created and owned by this screen, so it is released here before the base
        // cleanup runs.
        texture.dispose();
        super.dispose();
    }

    @Override
    public void show() {
        // The stage takes input first; the reload then makes the map reflect any state changed
        // while another screen, such as UpgradeScreen, was shown.
        Gdx.input.setInputProcessor(stage);
        load();
    }

    /**
     * Rebuilds every level button from C.levelManager.levels.
     */
    private void load() {
        // load levels
        C.levelManager.load();

        // add levels to screen
        levelsGroup.clearChildren();
        // Clearing the children also removes bg, so it is re-added first to stay underneath the
        // buttons.
        levelsGroup.addActor(bg);

        // The old buttons are discarded, so the previous choice is kept as a Level. The == test
        // below matches only when the map still holds that same Level instance.
        Level lastSelected = selected == null ? null : selected.level;
        selected = null;

        for (Level level : C.levelManager.levels.values()) {
            LevelButton l = new LevelButton(level);
            levelsGroup.addActor(l);

            // The first match wins. On a first play, the first level iterated is selected;
            // otherwise it is the button for the previously selected level. If nothing matches,
            // selected stays null and select(null) just retires the panel.
            if (selected == null) {
                if (C.settings.firstTimePlaying) {
                    selected = l;
                } else if (lastSelected == level) {
                    selected = l;
                }
            }
        }

        // selected already points at the new button here, so select() resets its colours before
        // highlighting it again.
        select(selected);
    }

    /**
     * Passing null deselects. The previous button's tint and label go back to white, undoing the
     * pulse and the green. Every icon is refreshed from its level, the old panel slides out over
     * 0.1 s, and a new panel is built so its contents match the level's current state.
     */
    public void select(LevelButton button) {
        if (selected != null) {
            selected.icon.getColor().set(1, 1, 1, 1);
            selected.label.setColor(1, 1, 1, 1);
        }
        this.selected = button;
        // Every child is scanned; the instanceof check skips bg.
        for (Actor c : levelsGroup.getChildren()) {
            if (c instanceof LevelButton) {
                ((LevelButton) c).update();
            }
        }

        if (levelPanel != null) {
            HudUtils.leaveToBottomAndRemove(levelPanel, 0.1f);
        }
        if (selected != null) {
            selected.label.setColor(0.2f, 1, 0.2f, 1);
            levelPanel = new LevelPanel(selected.level, 280, 280);
            // The panel hugs the right edge of the stage: on an 800-wide stage it sits at x = 800
            // - 280 = 520.
            levelPanel.setX(stage.getWidth() - levelPanel.getWidth());
            stage.addActor(levelPanel);
            HudUtils.enterFromRight(levelPanel, 0.2f);
        }
    }

    @Override
    public void render(float dt) {

        // Runs only while a world is generating. The label is rewritten only when the polled value
        // changes.
        if (generatingLevel != null) {
            int p = C.gameManager.getWorldGenerateProgress();
            if (lastProgress != p) {
                lastProgress = p;
                generateProgress.setText(p + "%");
                // At 100 the stage is drawn once more, then the game starts and generatingLevel is
                // cleared to stop polling. The return skips the second draw for this frame.
                if (p == 100) {
                    super.render(dt);
                    startGame(generatingLevel);
                    generatingLevel = null;
                    return;
                }
            }
        }

        // animate selected level
        if (selected != null) {
            selectTimer += dt;
            // Brightness swings between 0.5 and 1.0, one cycle every 0.5 s. For example, t=0.125
            // gives sin(π/2)=1, so 1.0; t=0.375 gives 0.5. Alpha is left alone.
            float c = 0.75f + MathUtils.sin(selectTimer * MathUtils.PI * 4) * 0.25f;
            selected.icon.getColor().r = c;
            selected.icon.getColor().g = c;
            selected.icon.getColor().b = c;
        }

        super.render(dt);
    }

    /**
     * Zeroes the level's stored progress and remembers the level. It then deselects to hide the
     * LevelPanel and shows the progress panel. Only after that does it ask C.gameManager to create
     * the game; render() carries on from there.
     */
    protected void newGame(Level level, byte difficulty) {
        C.settings.setLevelProgress(level.worldName, 0);
        generatingLevel = level;
        // -1 can never equal a real percentage, so the first poll is always shown.
        lastProgress = -1;

        select(null);
        stage.addActor(generatePanel);

        C.gameManager.createGame(level, difficulty);
    }

    /**
     * Called from render() when generation reaches 100 and from the Play button.
     */
    protected void startGame(final Level level) {
        // Starting the game on its own thread keeps the render thread drawing. multiplayerBox is
        // read on that thread when it runs.
        new Thread() {
            @Override
            public void run() {
                try {
                    C.gameManager.start(level, multiplayerBox.isChecked());
                } catch (Throwable e) {
                    C.events.onDeviceError("Problem starting world. Please contact support at support@help.example\n" + "Error: "
                            + e.getClass().getSimpleName() + " " + e.getMessage());
                }
            }
        }.start();

        // Runs on the calling thread right after the thread is launched, without waiting for it to
        // finish.
        C.startSession(null, 0, "DEFAULT_USER", "DEFAULT_PASSWORD");
    }

    /**
     * Deletes the level's saved world and reloads the map. load() already reselects by the
     * previous level, and select(selected) then rebuilds the panel so it shows the level's state
     * after the deletion.
     */
    protected void resetGame(Level level) {
        C.gameManager.delete(level);
        load();
        select(selected);
    }

    protected void buyGame() {
        // Hands this screen to UpgradeScreen. When this screen is shown again, show() reloads the
        // levels with their current locked and free flags.
        C.game.setScreen(new UpgradeScreen(this));
    }

    @Override
    public void keyUp(int keycode) {
        // escape, back or menu key
        if (keycode == Keys.ESCAPE || keycode == Keys.BACK || keycode == Keys.MENU) {
            C.backToMainMenu();
        }
    }

    /**
     * The content is chosen once, in this order. A locked level gets only a notice. A level that
     * is free, or when C.comprado() returns true, gets continue and reset controls if a world
     * exists, or difficulty buttons if not. Any other level gets a premium notice and a buy
     * button.
     */
    public class LevelPanel extends Group {

        public LevelPanel(final Level level, float width, float height) {
            this.setWidth(width);
            this.setHeight(height);
            Image bg = new Image(HudAssets.skinPaperActive);
            {
                bg.setWidth(width);
                bg.setHeight(height);
            }
            addActor(bg);

            if (level.locked) {

                Label titleLabel = new Label(Ge.translate("levels.Locked"), HudAssets.labelDarkStyle);
                {
                    titleLabel.setWrap(true);
                    titleLabel.setAlignment(Align.center);
                    titleLabel.setWidth(width - 40);
                    titleLabel.setX(20);
                    titleLabel.setY(height - titleLabel.getPrefHeight() - 100);
                }
                addActor(titleLabel);

            } else if (level.free || C.comprado()) {

                // A non-null worldState means a saved world exists; it decides between continuing
                // and starting a new game.
                boolean active = level.worldState != null;

                if (active) {
                    String difficultyTag = "levels.Difficulty.Normal";

                    // Any difficulty other than Easy or Hard is shown as Normal.
                    if (level.worldState.difficulty == Difficulty.Easy) {
                        difficultyTag = "levels.Difficulty.Easy";
                    } else if (level.worldState.difficulty == Difficulty.Hard) {
                        difficultyTag = "levels.Difficulty.Hard";
                    }

                    // The percentage is shown only when positive: 42 gives " (42%)", while 0 adds
                    // nothing.
                    String progress = level.progress > 0 ? " (" + level.progress + "%)" : "";

                    Label titleLabel = new Label(Ge.translate(difficultyTag) + progress + "\n" + level.lastModified,
                            HudAssets.labelDarkStyle);
                    {
                        titleLabel.setAlignment(Align.center);
                        titleLabel.setWidth(width - 20);
                        titleLabel.setX(10);
                        titleLabel.setY(height - titleLabel.getPrefHeight() - 20);
                    }
                    addActor(titleLabel);

                    // playGroup and resetGroup take turns in the panel's lower area. Reset swaps
                    // playGroup out for resetGroup, and cancel swaps it back. resetGroup is built
                    // now but attached only on that swap.
                    final Group playGroup = new Group();
                    addActor(playGroup);

                    final Group resetGroup = new Group();

                    Button playButton = HudUtils.textButton(Ge.translate("levels.Play"), HudAssets.textButttonStyle);
                    {
                        playButton.getColor().set(HudUtils.OK_COLOR);
                        // 10% taller and 90% of the panel width, centred: a 280-wide panel gives a
                        // 252-wide button at x=14.
                        playButton.setHeight(playButton.getHeight() * 1.1f);
                        playButton.setWidth(0.9f * width);
                        playButton.setX((width - playButton.getWidth()) / 2);
                        playButton.setY(15);
                        playButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                startGame(level);
                            }
                        });
                        playGroup.addActor(playButton);
                    }

                    // Reset is hidden only for a tutorial level while the player is playing for
                    // the first time.
                    if (!C.settings.firstTimePlaying || !level.tutorial) {

                        Button resetButton = HudUtils.textButton(Ge.translate("levels.Reset"), HudAssets.textButttonStyle);
                        {
                            resetButton.setWidth(playButton.getWidth());
                            resetButton.setX((width - resetButton.getWidth()) / 2);
                            // Reset sits 20 units above the Play button.
                            resetButton.setY(playButton.getY() + playButton.getHeight() + 20);
                            resetButton.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    playGroup.remove();
                                    addActor(resetGroup);
                                }
                            });
                            playGroup.addActor(resetButton);
                        }
                    }

                    Button confirmResetButton = HudUtils.textButton(Ge.translate("levels.ConfirmReset"), HudAssets.textButttonStyle);
                    {
                        confirmResetButton.setWidth(playButton.getWidth());
                        confirmResetButton.setX((width - confirmResetButton.getWidth()) / 2);
                        // Confirm sits at y=20, cancel 10 above it, and the question label 10
                        // above cancel.
                        confirmResetButton.setY(20);
                        confirmResetButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // resetGame rebuilds the panel through select(), so the group swap
                                // needs no undoing here.
                                resetGame(level);
                            }
                        });
                        resetGroup.addActor(confirmResetButton);
                    }

                    Button cancelResetButton = HudUtils.textButton(Ge.translate("levels.CancelReset"), HudAssets.textButttonStyle);
                    {
                        cancelResetButton.setWidth(confirmResetButton.getWidth());
                        cancelResetButton.setX((width - cancelResetButton.getWidth()) / 2);
                        cancelResetButton.setY(confirmResetButton.getY() + confirmResetButton.getHeight() + 10);
                        cancelResetButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                resetGroup.remove();
                                addActor(playGroup);
                            }
                        });
                        resetGroup.addActor(cancelResetButton);
                    }

                    Label confirmResetLabel = new Label(Ge.translate("levels.ResetQuestion"), HudAssets.labelDarkStyle);
                    {
                        confirmResetLabel.setAlignment(Align.center);
                        confirmResetLabel.setWrap(true);
                        confirmResetLabel.setWidth(width);
                        confirmResetLabel.setY(cancelResetButton.getY() + cancelResetButton.getHeight() + 10);
                    }
                    resetGroup.addActor(confirmResetLabel);

                } else {

                    Label titleLabel = new Label(Ge.translate("levels.New"), HudAssets.labelDarkStyle);
                    {
                        titleLabel.setAlignment(Align.center);
                        titleLabel.setWidth(width - 20);
                        titleLabel.setX(10);
                        titleLabel.setY(height - titleLabel.getPrefHeight() - 20);
                    }
                    addActor(titleLabel);

                    Button easyButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Easy"), HudAssets.textButttonStyle);
                    Button normalButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Normal"), HudAssets.textButttonStyle);
                    Button hardButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Hard"), HudAssets.textButttonStyle);

                    // Each button starts generation with its own difficulty through newGame.
                    easyButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            newGame(level, Difficulty.Easy);
                        }
                    });
                    normalButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            newGame(level, Difficulty.Normal);
                        }
                    });
                    hardButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            newGame(level, Difficulty.Hard);
                        }
                    });

                    {
                        // Stacked from the bottom up: Hard at y=20, then Normal and Easy each 10
                        // above the one below. All share the same width and x, so Easy ends up on
                        // top.
                        hardButton.setWidth(0.9f * width);
                        hardButton.setX((width - hardButton.getWidth()) / 2);
                        hardButton.setY(20);
                        normalButton.setWidth(hardButton.getWidth());
                        normalButton.setX(hardButton.getX());
                        normalButton.setY(hardButton.getY() + hardButton.getHeight() + 10);
                        easyButton.setWidth(normalButton.getWidth());
                        easyButton.setX(normalButton.getX());
                        easyButton.setY(normalButton.getY() + normalButton.getHeight() + 10);
                    }

                    addActor(easyButton);
                    addActor(normalButton);
                    addActor(hardButton);
                }

            } else {

                Label titleLabel = new Label(Ge.translate("levels.Premium"), HudAssets.labelDarkStyle);
                {
                    titleLabel.setWrap(true);
                    titleLabel.setAlignment(Align.center);
                    titleLabel.setWidth(width - 20);
                    titleLabel.setX(10);
                    // Positioned 60 units below the top of the panel, after its own height.
                    titleLabel.setY(height - titleLabel.getPrefHeight() - 60);
                }
                addActor(titleLabel);

                Button buyButton = HudUtils.textButton(Ge.translate("levels.Buy"), HudAssets.textButttonStyle);
                // Yellow tint, leaving alpha at full.
                buyButton.getColor().set(1, 1, 0.2f, 1);
                buyButton.setWidth(0.9f * width);
                buyButton.setX((width - buyButton.getWidth()) / 2);
                buyButton.setY(20);
                buyButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        buyGame();
                    }
                });
                addActor(buyButton);

            }
        }
    }

    /**
     * Map icon for one level, with its name above it.
     */
    class LevelButton extends Group {

        private final Level level;
        public final Label label;
        public final Image icon;

        public LevelButton(final Level level) {
            this.level = level;
            // level.x is the icon's centre and level.y is flipped against the group height. For
            // example, x=300, y=200, size=100 places the button at (250, 1300).
            this.setX(level.x - level.size / 2.0f);
            this.setY(levelsGroup.getHeight() - level.y);
            this.setWidth(level.size);
            this.setHeight(level.size);

            label = new Label(level.name, HudAssets.labelLightStyle);
            // The name sits 8 units above the icon, centred by its preferred width.
            label.setY(getHeight() + 8);
            label.setX((getWidth() - label.getPrefWidth()) / 2);
            addActor(label);

            icon = new Image(HudAssets.iconLevelNew);
            icon.setWidth(getWidth());
            icon.setHeight(getHeight());
            // Only the icon takes clicks; each click plays a sound and then selects this button.
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Sounds.playClick();
                    select(LevelButton.this);
                }
            });
            addActor(icon);

            // Replaces the placeholder drawable straight away with the one matching the level's
            // state.
            update();
        }

        /**
         * Icon chosen in order: locked gives the premium icon, no world gives the new icon,
         * progress of exactly 100 gives the complete icon, and anything else gives the in-progress
         * icon. A new drawable is made on each call.
         */
        public void update() {
            if (level.locked) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelPremium));
            } else if (level.worldState == null) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelNew));
            } else if (level.progress == 100) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelComplete));
            } else {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelInProgess));
            }
        }
    }

}
