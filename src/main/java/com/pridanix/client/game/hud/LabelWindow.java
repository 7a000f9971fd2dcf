package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.api.state.CharState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Window for typing a name for a target entity. OK stores it in the entity's CharState and sends
 * that out.
 */
public class LabelWindow extends Window implements ClickListener {
    private Entity target;
    private final TextField nameField;
    private final Button okButton;
    private final Group group;


    public LabelWindow(Hud hud) {
        super(hud, 400, 130);

        // Centered horizontally, 20 px below the top of the stage.
        x = (hud.stage.width() - width ) / 2;
        y = hud.stage.height() - height - 20;
        resetTargetPosition();

        nameField = new TextField(HudAssets.textFieldStyle);
        nameField.width = getContentWidth() - 60;
        nameField.y = 10;

        okButton = new Button(HudAssets.iconCheckOn);
        okButton.width = 50;
        okButton.height = 50;
        okButton.x = nameField.width + 5;
        okButton.y = nameField.y;
        okButton.setClickListener(this);

        group = new Group();
        group.addActor(nameField);
        group.addActor(okButton);

        contents(group);
    }

    public void setTarget(Entity target) {
        this.target = target;
        // The field is empty when the target has no CharState or no name.
        if (target.charState != null && target.charState.name != null) {
            nameField.setText(target.charState.name);
        } else {
            nameField.setText("");
        }
    }

    public void apply() {
        final String text = nameField.getText();

        // Creates a CharState if there is none, so the name always has somewhere to go before
        // sending.
        if (target.charState == null) {
            target.setCharState(new CharState());
        }

        target.charState.name = text;

        C.messenger.send(10, target.charState);
        hide();
    }

    @Override
    public void hide() {
        // Closes the on-screen keyboard so it does not outlive the window.
        nameField.getOnscreenKeyboard().show(false);
        super.hide();
    }

    @Override
    public void click(Actor actor, float touchX, float touchY) {
        apply();
    }
}
