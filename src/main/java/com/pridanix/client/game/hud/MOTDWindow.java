/*
 * Centred window that shows a wrapped message of the day, with an OK button that closes it.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

public class MOTDWindow extends Window {

    private final Label messageLabel;
    private final Button okButton;

    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            click(event.getListenerActor(), x, y);
        }
    };

    public MOTDWindow(Hud hud) {
        super(hud, 400, 320);

        setTitle(Ge.translate("hud.MessageOfTheDay"));
        setIcon(HudAssets.iconAchievement);

        setX((hud.stage.getWidth() - getWidth() ) / 2);
        setY((hud.stage.getHeight() - getHeight() ) / 2);

        messageLabel = new Label("", HudAssets.labelSmallLightStyle);
        messageLabel.setWrap(true);
        // Text wraps at the content width less 70, is aligned to the top, and has each line
        // centred.
        messageLabel.setAlignment(Align.top, Align.center);
        messageLabel.setWidth(getContentWidth() - 70);
        messageLabel.setX(0);
        messageLabel.setY(40);

        okButton = HudUtils.textButton(Ge.translate("hud.Ok"));
        okButton.setX(10);
        okButton.setY(10);
        okButton.addListener(clickListener);

        contents(messageLabel);
        setFooter(okButton);
    }

    public void setText(String text) {
        messageLabel.setText(text);

        // A label shorter than the content area is stretched to the content height less its
        // 40-unit y offset, so top alignment keeps the text at the top.
        if(messageLabel.getHeight() < getContentHeight()) {
            messageLabel.setHeight(getContentHeight() - 40);
        }
    }

    /**
     * OK only hides the window; the text stays until setText runs again.
     */
    public void click(Actor actor, float x, float y) {
        hide();
    }
}
