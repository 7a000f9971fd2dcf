/*
 * Shows a chat bar near the top centre of the HUD, made of a toggle icon, a text field with a send
 * button, and a ten-line message list that is visible only while the panel is expanded. Incoming
 * lines enter through addMessage into a fixed-size history, newest first. updateMessages copies
 * that history into the labels, but only when it has changed and the panel is open. The send
 * button trims and shortens the input, then passes it to the shared messenger as a chat message
 * carrying the player's id. The icon turns red when a line arrives while collapsed and turns white
 * again once the panel expands.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.chat.ChatMessage;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.api.M;

public class ChatPanel extends Group {
    final private Button icon;
    final private TextField textField;
    final private Button okButton;
    final private Label[] msgs;
    final private String[] history;
    final private Group msgsGroup;
    boolean expanded;
    /**
     * Set by addMessage and cleared by updateMessages, so the labels are rewritten only after new
     * lines have arrived.
     */
    private boolean historyChanged;

    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            click(event.getListenerActor(), x, y);
        }
    };

    public ChatPanel(final Hud hud) {
        setWidth(400);
        setHeight(50);
        // Centres the panel horizontally and keeps its top 20 units below the stage's top edge.
        setX((hud.stage.getWidth() - getWidth()) / 2);
        setY(hud.stage.getHeight() - getHeight() - 20);

        icon = new Button(new TextureRegionDrawable(HudAssets.iconChat));
        icon.setX(0);
        icon.setY(getHeight() - icon.getHeight());
        icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });

        textField = new TextField("", HudAssets.textFieldStyle);
        textField.setX(icon.getX() + icon.getWidth() + 4);
        textField.setY(0);
        textField.setWidth(520);

        okButton = new Button(new TextureRegionDrawable(HudAssets.iconCheckOn));
        okButton.setX(textField.getX() + textField.getWidth());
        okButton.setY(textField.getY());
        okButton.addListener(clickListener);

        msgs = new Label[10];
        history = new String[msgs.length];

        msgsGroup = new Group();
        msgsGroup.setX(5);
        msgsGroup.setVisible(false);
        msgsGroup.setHeight(msgs.length * 30);

        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = new Label("", HudAssets.labelSmallLightStyle);
            // Labels sit below the panel's origin: with 10 labels the group is 300 high, so label
            // 0 is at y=-300 and label 9 at y=-30, just under the bar.
            msgs[i].setY(i * 30 - msgsGroup.getHeight());

            msgsGroup.addActor(msgs[i]);
        }

        addActor(icon);
        addActor(textField);
        addActor(okButton);
        addActor(msgsGroup);

        // Starts collapsed, so only the icon shows.
        collapse();
    }

    public void send() {
        String text = textField.getText().trim();

        if (text.length() == 0) {
            return;
        }

        // Longer input is cut to its first 140 characters, so a 150-character line sends only the
        // first 140.
        if (text.length() > 140) {
            text = text.substring(0, 140);
        }

        ChatMessage message = new ChatMessage();
        message.id = C.playerId;
        message.text = text;

        C.messenger.send(M.CHAT, message);

        textField.setText("");
        textField.getOnscreenKeyboard().show(false);
    }

    public void collapse() {
        expanded = false;
        textField.getOnscreenKeyboard().show(false);
        textField.setText("");
        textField.setVisible(false);
        okButton.setVisible(false);
        msgsGroup.setVisible(false);
    }

    public void expand() {
        expanded = true;
        textField.setVisible(true);
        okButton.setVisible(true);
        msgsGroup.setVisible(true);
        updateMessages();

        // The panel must already be on a stage, because getStage is used here to move keyboard
        // focus to the field.
        getStage().setKeyboardFocus(textField);
        textField.getOnscreenKeyboard().show(true);
        icon.getColor().set(Color.WHITE);
    }

    private void updateMessages() {
        if (!historyChanged) return;
        historyChanged = false;
        for (int i = 0; i < msgs.length; i++) {
            // Label i shows history entry 9-i, so the newest line (entry 0) lands in label 9, the
            // top label nearest the bar; any label whose slot is still empty is hidden.
            String line = history[history.length - i - 1];
            if (line == null) {
                msgs[i].setVisible(false);
            } else {
                msgs[i].setText(line);
                msgs[i].setVisible(true);
            }
        }
    }

    public void click(Actor actor, float x, float y) {
        send();
    }

    public void addMessage(String text) {
        historyChanged = true;
        // Shifts every entry one slot older, dropping the one at the last index, then stores the
        // new line at index 0.
        for (int i = history.length - 1; i > 0; i--) {
            history[i] = history[i - 1];
        }
        history[0] = text;

        if (expanded) {
            updateMessages();
            icon.getColor().set(Color.WHITE);
        } else {
            icon.getColor().set(1, 0, 0, 1);
        }
    }
}
