/*
 * Builds one row of the crafting list for a recipe: the result's icon, its translated name, a
 * strip of ingredient icons with counts, and a box showing how many can be made. The recipe
 * holder's amount drives the row's tint and checked state. It also decides whether a touch starts
 * a drag through the HUD or only pulses the ingredients. Crafting starts either from a click on
 * the count box, when that box is a button, or from dropping the dragged row, whose preview entity
 * comes from getCrafting. Once craft runs, the row is disabled and ignores further touches and
 * clicks.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Recipe;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.types.Action;

public class CraftButton extends Button implements Draggable {
    public final RecipeHolder recipeHolder;
    public final Entity crafter;
    private final Hud hud;
    private Image icon;
    private Group ingredients;
    private Label nameLabel;
    private Group craftButton;
    private boolean canPickOrMorph;
    /**
     * Set by setup when the crafter's own dna is a required ingredient, with a non-zero amount, in
     * any recipe of the result dna; DropPanel then places the dropped preview at the crafter's
     * position.
     */
    public boolean consumeCrafter;
    private com.pridanix.client.entity.Entity crafting;

    public CraftButton(final Hud hud, Entity crafter, final RecipeHolder recipeHolder, TextureRegion iconRegion) {
        super(new NinePatchDrawable(HudAssets.skinPaper), new NinePatchDrawable(HudAssets.skinPaper), new NinePatchDrawable(HudAssets.skinPaperActive));
        this.hud = hud;
        this.crafter = crafter;
        this.recipeHolder = recipeHolder;
        Dna dna = recipeHolder.dna;

        // Must run before canPickOrMorph is computed below, because that expression reads
        // consumeCrafter.
        setup();

        // Returning null from hit lets touches on the icon fall through to this row's own
        // listeners.
        icon = new Image(iconRegion) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        addActor(icon);

        ingredients = new Group();
        Recipe recipe = recipeHolder.recipe;
        float ix = 0;

        // Ingredients are stored as pairs of amount then dna id, and the loop bound stops before
        // any unpaired trailing value; icons are 22 wide with a gap of 4, so they start at x 0,
        // 26, 52 and so on.
        for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
            short amountRequired = recipe.ingredients[i];
            short dnaIdRequired = recipe.ingredients[i + 1];

            // An amount of 0 is treated as 1, so no count label is shown for it.
            if (amountRequired == 0) {
                amountRequired = 1;
            }

            TextureRegion ingredientIcon = C.context.entitiyControllers[dnaIdRequired].icon(null);
            Image icon = new Image(ingredientIcon);
            icon.setX(ix);
            icon.setY(0);
            icon.setWidth(22);
            icon.setHeight(22);

            ingredients.addActor(icon);

            if (amountRequired > 1) {
                Label label = new Label("" + amountRequired, HudAssets.labelSmallLightStyle);
                label.setX(ix);
                label.setY(-8);

                ingredients.addActor(label);
            }

            ix += icon.getWidth() + 4;
        }

        nameLabel = new Label(Ge.translate("dna." + dna.name), HudAssets.labelLightStyle);

        // The count button is clickable only when something can be made and either crafting
        // consumes the crafter or the dna has the PICK action. Otherwise it is a plain Group that
        // only shows the count.
        canPickOrMorph = recipeHolder.amount > 0 && (consumeCrafter || (recipeHolder.dna.actions & Action.PICK) == Action.PICK);

        craftButton = canPickOrMorph ? new Button(new TextureRegionDrawable(HudAssets.buttonUp), new TextureRegionDrawable(HudAssets.buttonDown)) : new Group();
        craftButton.setWidth(50);
        craftButton.setHeight(48);

        if (canPickOrMorph) {
            craftButton.getColor().set(0.75f, 0.9f, 1, 1);

            ((Button) craftButton).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (recipeHolder.amount > 0 && canPickOrMorph && isTouchable()) {
                        craft(C.player.pos.x, C.player.pos.y, (recipeHolder.dna.actions & Action.PICK) == Action.PICK);
                    }
                }
            });
        }

        // The count is written only when at least one can be made; otherwise the box stays empty.
        if (recipeHolder.amount > 0) {
            Label label = new Label("" + recipeHolder.amount, HudAssets.labelLightStyle);
            label.setAlignment(Align.center);
            label.setWidth(craftButton.getWidth());
            label.setHeight(craftButton.getHeight());

            craftButton.addActor(label);
        }

        addActor(nameLabel);
        addActor(ingredients);
        addActor(craftButton);

        // Available rows get a light tint; unavailable rows dim the name and icon to 45% alpha and
        // use a darker tint.
        if (recipeHolder.amount > 0) {
            getColor().set(0.6f, 0.75f, 1, 1);
        } else {
            nameLabel.getColor().a = 0.45f;
            icon.getColor().a = 0.45f;
            getColor().set(0.5f, 0.625f, 0.75f, 1);
        }

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return CraftButton.this.touchDown(x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                CraftButton.this.touchUp(x, y, pointer);
            }
        });
    }

    public boolean touchDown(float x, float y, int pointer) {
        boolean ret;

        // With stock, a touchable row starts a drag and tells the HUD which recipe is selected.
        // Without stock, the row only enlarges its ingredients to 1.6 times over 0.25 s, holds for
        // 1.5 s, then shrinks back over 0.25 s to show what is missing.
        if (recipeHolder.amount > 0) {
            if (!isTouchable()) {
                return false;
            }

            hud.drag(this);
            hud.selectCraft(recipeHolder);
            setChecked(true);
        } else {
            ingredients.addAction(Actions.sequence(
                            Actions.scaleTo(1.6f, 1.6f, 0.25f), Actions.scaleTo(1.6f, 1.6f, 1.5f),
                            Actions.scaleTo(1, 1, 0.25f)
                    )
            );
        }

        // Returning true even without stock keeps touchUp arriving, since scene2d sends touchUp
        // only to listeners that claimed touchDown.
        ret = true;

        return ret;
    }

    public void touchUp(float x, float y, int pointer) {
        // Plays the denied sound only for an unavailable row, and only once no pointer is still
        // down.
        if (!Gdx.input.isTouched() && recipeHolder.amount == 0) {
            Sounds.play(Sounds.DENIED);
        }

        setChecked(true);
    }

    /**
     * Lays the row out in the given box: a 50x50 icon at x 10, centred vertically; the name
     * starting at x 65 near the top; the count box 5 from the right edge and 10 up; and the
     * ingredients under the name, filling the space up to the count box.
     */
    public void position(float x, float y, float width, float height) {
        setWidth(width);
        setHeight(height);
        setX(x);
        setY(y);

        icon.setWidth(50);
        icon.setHeight(50);
        icon.setX(10);
        icon.setY((height - icon.getHeight()) / 2);

        nameLabel.setWidth(width - 70);
        nameLabel.setHeight(15);
        nameLabel.setX(icon.getX() + icon.getWidth() + 5);
        nameLabel.setY(height - nameLabel.getHeight() - 10);

        craftButton.setX(width - craftButton.getWidth() - 5);
        craftButton.setY(10);

        ingredients.setX(nameLabel.getX());
        ingredients.setY(nameLabel.getY() - nameLabel.getHeight() - 20);
        ingredients.setWidth(craftButton.getX() - ingredients.getX() - 5);

        // When the tutorial helper is active and no other craft row holds the highlight, this
        // tries the CRAFT hint and then the RECIPES hint. The hint goes on the count box if it is
        // a button, otherwise on the whole row.
        if (hud.helper != null && !(hud.highlighted instanceof CraftButton)) {
            Actor actor = craftButton instanceof Button ? craftButton : this;

            if (hud.helperOn(actor, Helper.CRAFT, recipeHolder.dna)) {
                select(recipeHolder);
            } else if (hud.helperOn(actor, Helper.RECIPES, recipeHolder.dna)) {
                select(recipeHolder);
            }
        }

        setChecked(true);
    }

    @Override
    public TextureRegion dragIcon() {
        return ((TextureRegionDrawable) icon.getDrawable()).getRegion();
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(recipeHolder.amount > 0);
    }

    public void select(RecipeHolder recipe) {
        setChecked(false);
    }

    /**
     * Makes the row ignore input and fades it to 25% alpha over 0.75 s; the click listener and
     * touchDown both check isTouchable, so later clicks and touches on this row do nothing.
     */
    public void disable() {
        setTouchable(Touchable.disabled);
        addAction(Actions.alpha(0.25f, 0.75f));
    }

    public void craft(float x, float y, boolean pick) {
        if (hud.helper != null) {
            hud.helperOff(Helper.CRAFT, recipeHolder.dna);
            hud.helperOff(Helper.RECIPES, recipeHolder.dna);
        }

        disable();
        int amount;

        // A long press crafts the whole available amount, but only for dna with the PICK action.
        // Every other case crafts one.
        if (Action.match(recipeHolder.dna.actions, Action.PICK)) {
            if (hud.isLongPress()) {
                amount = recipeHolder.amount;
            } else {
                amount = 1;
            }
        } else {
            amount = 1;
        }

        CraftAction action = new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, x, y, pick, amount);
        action.execute(crafter);
    }

    /**
     * Creates the preview entity once from the recipe's dna and returns that same instance on
     * every later call; DropPanel uses it as the entity being dragged and placed.
     */
    public com.pridanix.client.entity.Entity getCrafting() {
        if (crafting == null) {
            //Not using the entity pool
            crafting = new com.pridanix.client.entity.Entity();
            crafting.setupDnaLocally(recipeHolder.dna);
        }
        return crafting;
    }

    private void setup() {
        Dna crafterDna = crafter.dnaState.dna;
        consumeCrafter = false;
        Dna dna = recipeHolder.dna;

        // Scans every recipe of the result dna, not only the one this row shows.
        for (int r = 0; r < dna.recipes.length; r++) {
            short[] ingredients = dna.recipes[r].ingredients;

            for (int i = 0; i < ingredients.length - 1; i += 2) {
                short amountRequired = ingredients[i];
                int dnaIdRequired = ingredients[i + 1];

                if (dnaIdRequired == crafterDna.id && amountRequired > 0) {
                    consumeCrafter = true;
                }
            }
        }

    }
}
