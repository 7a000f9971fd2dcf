package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

/**
 * Message-of-the-day window that closes on OK.
 */
public class MOTDWindow extends Window implements ClickListener {

    private final Label messageLabel;
    private final Button okButton;

    public MOTDWindow(Hud hud) {
        super(hud, 400, 320);

        setTitle(Ge.translate("hud.MessageOfTheDay"));
        setIcon(HudAssets.iconAchievement);

        // Centered on the stage.
        x = (hud.stage.width() - width ) / 2;
        y = (hud.stage.height() - height ) / 2;

        messageLabel = new Label("", HudAssets.labelSmallLightStyle);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(2, 1);
        messageLabel.width = getContentWidth() - 70;
        messageLabel.x = 0;
        messageLabel.y = 40;

        okButton = HudUtils.textButton(Ge.translate("hud.Ok"));
        okButton.x = 10;
        okButton.y = 10;
        okButton.setClickListener(this);

        contents(messageLabel);
        setFooter(okButton);
    }

    public void setText(String text) {
        messageLabel.setText(text);

        // A short message is stretched to the content height minus the 40 px it sits above the
        // footer.
        if(messageLabel.height < getContentHeight()) {
            messageLabel.height = getContentHeight() - 40;
        }
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // OK only hides the window.
        hide();
    }
}
