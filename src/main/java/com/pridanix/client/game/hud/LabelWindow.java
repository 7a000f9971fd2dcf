/*
 * Small window for renaming an entity: setTarget loads the current character name into a text
 * field, and the check button applies it. apply creates a CharState if the target has none, stores
 * the text as its name, sends it through the messenger and closes the window, so setTarget must
 * run before the button is used.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.state.CharState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

public class LabelWindow extends Window {
    private Entity target;
    private final TextField nameField;
    private final Button okButton;
    private final Group group;


    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            click(event.getListenerActor(), x, y);
        }
    };

    public LabelWindow(Hud hud) {
        super(hud, 400, 130);

        // Centred horizontally, 20 units below the top of the stage.
        setX((hud.stage.getWidth() - getWidth() ) / 2);
        setY(hud.stage.getHeight() - getHeight() - 20);
        resetTargetPosition();

        nameField = new TextField("", HudAssets.textFieldStyle);
        // Leaves room for the 50-wide check button placed 5 units right of the field.
        nameField.setWidth(getContentWidth() - 60);
        nameField.setY(10);

        okButton = new Button(new TextureRegionDrawable(HudAssets.iconCheckOn));
        okButton.setWidth(50);
        okButton.setHeight(50);
        okButton.setX(nameField.getWidth() + 5);
        okButton.setY(nameField.getY());
        okButton.addListener(clickListener);

        group = new Group();
        group.addActor(nameField);
        group.addActor(okButton);

        contents(group);
    }

    public void setTarget(Entity target) {
        this.target = target;
        // A target with no state or no name starts with an empty field.
        if (target.charState != null && target.charState.name != null) {
            nameField.setText(target.charState.name);
        } else {
            nameField.setText("");
        }
    }

    public void apply() {
        final String text = nameField.getText();

        if (target.charState == null) {
            target.setCharState(new CharState());
        }

        // The name is stored as typed, empty text included.
        target.charState.name = text;

        C.messenger.send(M.CHAR_STATE, target.charState);
        hide();
    }

    @Override
    public void hide() {
        // Dismisses the on-screen keyboard before the window hides, so it does not stay open over
        // the game.
        nameField.getOnscreenKeyboard().show(false);
        super.hide();
    }

    public void click(Actor actor, float touchX, float touchY) {
        apply();
    }
}
