/*
 * Loads the HUD atlas and menu background, then builds every HUD region, font, nine-patch and
 * scene2d style from fixed pixel rectangles and keeps them in static fields. create must run
 * before any getter or style is used, because all of them reference texture and font directly.
 * Inside create the order matters: the fonts come before the styles that take them, and buttonUp
 * and buttonDown come before the nine-patches cut from them. Unlike EntityAssets, coordinates are
 * used unscaled. loadBackgroundTexture and disposeBackgroundTexture let the background be reloaded
 * or dropped on its own.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;

public class HudAssets {
    /**
     * Text colour shared by the dark label, text field, text button and check box styles.
     */
    public static final Color DARK_FONT_COLOR = new Color(0.2f, 0.21f, 0.2f, 1f);

    //HUD
    public static TextureRegion logo;
    public static TextureRegion white;

    //BUTTONS ICONS
    public static TextureRegion iconViewAction;
    public static TextureRegion iconPickAction;
    public static TextureRegion iconEquipAction;
    public static TextureRegion iconRotateAction;
    public static TextureRegion iconCraftAction;
    public static TextureRegion iconModifyAction;
    public static TextureRegion iconRenameAction;
    public static TextureRegion iconCheckOn;
    public static TextureRegion iconCheckOff;

    //FONTS
    public static BitmapFont font;
    public static BitmapFont fontSmall;

    //STYLES
    public static Label.LabelStyle labelLightStyle, labelDarkStyle;
    public static Label.LabelStyle labelSmallLightStyle, labelSmallDarkStyle;
    public static TextButton.TextButtonStyle textButttonStyle;
    public static TextButton.TextButtonStyle textButttonLightStyle;
    public static CheckBox.CheckBoxStyle checkBoxStyle;
    public static CheckBox.CheckBoxStyle checkBoxDarkStyle;
    public static TextField.TextFieldStyle textFieldStyle;

    public static NinePatch skinButtonUp, skinButtonDown;
    public static NinePatch skinSmallButtonUp, skinSmallButtonDown;

    public static NinePatch skinWindow;
    public static NinePatch skinPaper;
    public static NinePatch skinPaperActive;
    public static NinePatch skinAchievements;
    public static NinePatch skinTextField;

    //LOADING STATUS ICONS
    public static TextureRegion iconLoadingAssets;
    public static TextureRegion iconLoadingConnecting;
    public static TextureRegion iconLoadingTerrain;
    public static TextureRegion iconLoadingStarting;
    public static TextureRegion iconWaveCounter;
    public static TextureRegion iconObjective;
    public static TextureRegion iconAchievement;
    public static TextureRegion iconChat;

    //OVERLAY ICONS
    public static TextureRegion iconAmount;
    public static TextureRegion iconHealth;
    public static TextureRegion iconStrength;
    public static TextureRegion iconStamina;

    public static TextureRegion buttonFeedback;
    public static TextureRegion buttonRenrevex;
    public static TextureRegion buttonUp;
    public static TextureRegion buttonDown;
    public static TextureRegion buttonMap;
    public static TextureRegion buttonActionOff;
    public static TextureRegion buttonActionOn;
    public static TextureRegion buttonBackpack;
    public static TextureRegion buttonHand;
    public static TextureRegion dot;
    public static TextureRegion buttonPlayerStats;
    public static TextureRegion buttonCraft;

    public static TextureRegion iconLevelNew;
    public static TextureRegion iconLevelInProgess;
    public static TextureRegion iconLevelComplete;
    public static TextureRegion iconLevelPremium;

    public static TextureRegion iconTrophyGold;
    public static TextureRegion iconTrophySilver;
    public static TextureRegion iconTrophyBronze;

    //TEXTURES
    public static Texture texture;
    public static Texture backgroundTexture;


    /**
     * Has no null guard, so each call creates new Texture objects and rebuilds every field.
     */
    public static void create() {
        //HUD
        texture = new Texture(C.internal("data/hud.png"));
        backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
        // Repeat wrap lets the background tile when drawn with texture coordinates past 1.
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //FONT
        FileHandle file  = C.internal("data/pakenham.fnt");
        // The font's glyph page is taken from the 1024x1024 area of the HUD atlas starting at
        // x=1024, not from a separate image.
        TextureRegion region = new TextureRegion(texture, 1024, 0, 1024, 1024);
        font = new BitmapFont(file, region, false);
        // These fixed ascent and descent values replace the ones read from the .fnt file and set
        // the line metrics used in layout.
        font.getData().ascent = 2;
        font.getData().descent = -1;


        // A second BitmapFont over the same file and region, so that its 0.8 scale leaves font
        // unchanged; both draw from the atlas texture.
        fontSmall = new BitmapFont(file, region, false);
        fontSmall.getData().setScale(0.8f);
        fontSmall.getData().ascent = 2;
        fontSmall.getData().descent = -1;


        logo = new TextureRegion(texture, 0, 300, 495, 190);

        labelLightStyle = new Label.LabelStyle(font, Color.WHITE);
        labelDarkStyle = new Label.LabelStyle(font, DARK_FONT_COLOR);

        labelSmallLightStyle = new Label.LabelStyle(fontSmall, Color.WHITE);
        labelSmallDarkStyle = new Label.LabelStyle(fontSmall, DARK_FONT_COLOR);

        // Each rectangle is (x, y, width, height) in atlas pixels; most icons are 50-pixel cells
        // and buttons are 80 or 100 pixels.
        buttonActionOff = new TextureRegion(texture, 0, 0, 80, 80);
        buttonActionOn = new TextureRegion(texture, 100, 0, 80, 80);

        iconViewAction = new TextureRegion(texture, 200, 0, 50, 50);
        iconPickAction = new TextureRegion(texture, 250, 0, 50, 50);
        iconEquipAction = new TextureRegion(texture, 350, 0, 50, 50);
        iconRotateAction = new TextureRegion(texture, 300, 0, 50, 50);
        iconCraftAction = new TextureRegion(texture, 400, 0, 50, 50);
        iconModifyAction = new TextureRegion(texture, 450, 50, 50, 50);
        iconRenameAction = new TextureRegion(texture, 650, 0, 50, 50);

        iconLoadingAssets = new TextureRegion(texture, 200, 50, 50, 50);
        iconLoadingConnecting = new TextureRegion(texture, 500, 0, 50, 50);
        iconLoadingTerrain = new TextureRegion(texture, 550, 0, 50, 50);
        iconLoadingStarting = new TextureRegion(texture, 600, 0, 50, 50);
        iconWaveCounter = new TextureRegion(texture, 500, 50, 50, 50);
        iconCheckOff = new TextureRegion(texture, 550, 50, 50, 50);
        iconCheckOn = new TextureRegion(texture, 600, 50, 50, 50);
        iconObjective = new TextureRegion(texture, 650, 50, 50, 50);

        iconAchievement = new TextureRegion(texture, 0, 250, 50, 50);
        iconChat = new TextureRegion(texture, 50, 250, 50, 50);
        iconLevelNew = new TextureRegion(texture, 500, 400, 100, 100);
        iconLevelInProgess = new TextureRegion(texture, 600, 400, 100, 100);
        iconLevelComplete = new TextureRegion(texture, 700, 400, 100, 100);
        iconLevelPremium = new TextureRegion(texture, 800, 400, 98, 100);

        // The trophies are 24x26 and sit side by side, 24 pixels apart in x.
        iconTrophyGold = new TextureRegion(texture, 750, 374, 24, 26);
        iconTrophySilver = new TextureRegion(texture, 774, 374, 24, 26);
        iconTrophyBronze = new TextureRegion(texture, 798, 374, 24, 26);

        buttonBackpack = new TextureRegion(texture, 200, 100, 80, 80);
        buttonHand = new TextureRegion(texture, 300, 100, 80, 80);
        buttonPlayerStats = new TextureRegion(texture, 400, 100, 80, 80);
        buttonCraft = new TextureRegion(texture, 500, 100, 80, 80);
        buttonMap = new TextureRegion(texture, 200, 200, 100, 100);

        iconAmount = new TextureRegion(texture, 0, 200, 25, 25);
        iconHealth = new TextureRegion(texture, 25, 200, 25, 25);
        iconStrength = new TextureRegion(texture, 0, 225, 25, 25);
        iconStamina = new TextureRegion(texture, 25, 225, 25, 25);

        white = new TextureRegion(texture, 57, 208, 6, 8);
        dot = new TextureRegion(texture, 670, 385, 6, 6);

        buttonFeedback = new TextureRegion(texture, 700, 0, 98, 100);
        buttonRenrevex = new TextureRegion(texture, 700, 100, 98, 100);

        buttonUp = new TextureRegion(texture, 0, 100, 80, 80);
        buttonDown = new TextureRegion(texture, 100, 100, 80, 80);

        // NinePatch insets are left, right, top, bottom; 20-pixel borders on the 80x80 buttons
        // leave a 40x40 stretchable centre.
        skinButtonUp = new NinePatch(buttonUp, 20, 20, 20, 20);
        skinButtonDown = new NinePatch(buttonDown, 20, 20, 20, 20);

        // The small variants cut the same button regions with 10-pixel borders, which leaves a
        // 60x60 centre and a smaller minimum size.
        skinSmallButtonUp = new NinePatch(buttonUp, 10, 10, 10, 10);
        skinSmallButtonDown = new NinePatch(buttonDown, 10, 10, 10, 10);

        // Window and paper use a 50-pixel top border, which leaves a 50x25 stretchable centre in
        // the 100x100 region.
        skinWindow = new NinePatch(new TextureRegion(texture, 100, 200, 100, 100), 25, 25, 50, 25);
        skinPaper = new NinePatch(new TextureRegion(texture, 300, 200, 100, 100), 25, 25, 50, 25);
        // skinPaperActive, skinAchievements and skinTextField all cut the same 100x100 region at
        // (400,200) and differ only in their insets.
        skinPaperActive = new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 25, 25, 25, 25);
        skinAchievements = new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 25, 25, 25, 25);

        skinTextField = new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 10, 10, 10, 10);

        // A 2x6 region with 1-pixel borders; its stretchable centre is 0 wide and 4 tall.
        NinePatch cursor = new NinePatch(new TextureRegion(texture, 460, 105, 2, 6), 1, 1, 1, 1);
        // The constructor order is font, font colour, cursor, selection, background; the selection
        // drawable is the font's whole page region.
        textFieldStyle = new TextField.TextFieldStyle(font, DARK_FONT_COLOR,
                new NinePatchDrawable(cursor), new TextureRegionDrawable(font.getRegion()), new NinePatchDrawable(skinTextField));
        // Placeholder message text uses the same font and the dark colour set below.
        textFieldStyle.messageFont = font;
        // The field is as tall as its text and borders, not as the whole skin region.
        textFieldStyle.background.setMinHeight(0);
        textFieldStyle.messageFontColor = DARK_FONT_COLOR;


        // The helper takes down before up but passes up first to the scene2d constructor, so the
        // arguments here follow the helper's order.
        textButttonStyle = textButtonStyle(skinButtonDown, skinButtonUp, font, DARK_FONT_COLOR);
        textButttonLightStyle = textButtonStyle(skinButtonDown, skinButtonUp, font, Color.WHITE);

        // Check boxes reuse the 50x50 off and on icons as their unchecked and checked drawables.
        checkBoxStyle = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(iconCheckOff), new TextureRegionDrawable(iconCheckOn), font, Color.WHITE);
        checkBoxDarkStyle = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(iconCheckOff), new TextureRegionDrawable(iconCheckOn), font, DARK_FONT_COLOR);

    }

    /**
     * Down and up skins, pressed offset 0, unpressed offset 1, one colour for every state.
     */
    private static TextButton.TextButtonStyle textButtonStyle(NinePatch down, NinePatch up, BitmapFont font, Color fontColor) {
        // The third argument is the checked drawable; with null, a checked button draws the down
        // patch while pressed and the up patch otherwise.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(new NinePatchDrawable(up), new NinePatchDrawable(down), null, font);
        // Positive offsets move the label one pixel right and up while not pressed, so it appears
        // to drop back when pressed.
        style.unpressedOffsetX = 1;
        style.unpressedOffsetY = 1;
        style.fontColor = fontColor;
        style.downFontColor = fontColor;
        style.checkedFontColor = fontColor;
        return style;
    }

    public static void dispose() {
        // Both fields end up null, so loadBackgroundTexture can load the background again
        // afterwards.
        texture = dispose(texture);
        backgroundTexture = dispose(backgroundTexture);
    }

    private static Texture dispose(Texture disposable) {
        if (disposable != null) disposable.dispose();
        return null;
    }

    /**
     * Fixed 50x50 icon at raw atlas coordinates; needs create to have set texture.
     */
    public static TextureRegion getIcon(int x, int y) {
        return new TextureRegion(texture, x, y, 50, 50);
    }

    /**
     * A horizontal strip of count square icons starting at (x, y); with x=200, count=3 and size=50
     * they start at 200, 250 and 300.
     */
    public static TextureRegion[] getIcons(int x, int y, int count, int size) {
        TextureRegion[] frames = new TextureRegion[count];

        for (int i=0; i<count; ++i) {
            frames[i] = new TextureRegion(texture, x+i*size, y, size, size);
        }

        return frames;
    }

    public static void updateQuality(boolean lowEndMode) {

        // Only the atlas is refiltered, which also covers both fonts' glyph page;
        // backgroundTexture keeps Linear.
        if (texture != null) {
            if (lowEndMode) {
                texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            } else {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            }
        }

    }

    public static void loadBackgroundTexture() {
        // Because of the null guard, this loads only before create or after dispose or
        // disposeBackgroundTexture.
        if (backgroundTexture == null) {
            backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
            backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    public static void disposeBackgroundTexture() {
        backgroundTexture = dispose(backgroundTexture);
    }
}
