/*
 * Lays out a grid of InventoryButtons for the focused entity's container, fills them from its
 * inventory, and keeps a footer that describes the highlighted item. The grid is rebuilt only when
 * the column count or the container dna changes; otherwise show reuses the buttons and just
 * refreshes their slots. speedClick is the callback the buttons fire on a released click.
 */
package com.pridanix.client.game.hud;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.inventory.Inventory;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import java.util.ArrayList;

public class InventoryWindow extends Window {
    private final ArrayList<InventoryButton> slotButtons = new ArrayList<InventoryButton>();
    private Dna containerDna;
    /**
     * Set by setColumns when the column count changes, forcing show to rebuild the grid.
     */
    private boolean redraw;
    private int columns = 4;
    public SpeedClick speedClick;
    private final InventoryFooter footer = new InventoryFooter();
    public final InventoryPanel itemsPanel;

    public InventoryWindow(Hud hud, float w, float h) {
        super(hud, w, h);

        footer.resize(w, 65);
        footer.setVisible(false);
        addActor(footer);

        itemsPanel = new InventoryPanel();
        contents(itemsPanel);
    }

    public void setColumns(int columns) {
        // Keeps a pending rebuild even if the count is later set back to its old value.
        redraw = redraw || this.columns != columns;
        this.columns = columns;
    }

    public void show(Entity selected, boolean hideIfEmpty) {
        boolean wasVisible = isVisible();
        footer.setVisible(false);
        focused = selected;
        setTitle(selected.name);
        setIcon(C.context.getEntityIcon(selected));
        show();

        Inventory<Entity> inventory = selected.inventory();

        if (redraw || containerDna != selected.dna) {
            redraw = false;
            containerDna = selected.dna;
            float gap = 0;
            float w = getContentWidth() / columns;
            float h = w;
            float x = 0, y = 0;
            int col = 0;
            // Rows round up: 10 slots in 4 columns give (10 + 3) / 4 = 3 rows of height h.
            float th = ((containerDna.container.size + columns - 1) / columns) * (gap + h);

            // A short grid is stretched to the content height so its rows start at the top.
            if (th < getContentHeight()) {
                th = getContentHeight();
            }

            itemsPanel.clearChildren();
            slotButtons.clear();
            itemsPanel.setHeight(th);

            for (int i = 0; i < containerDna.container.size; i++) {
                InventoryButton slot = new InventoryButton(this, hud);
                // y counts down from the top, so row r sits at th - (r + 1) * h.
                slot.position(x, th - y - h, w, h);
                slotButtons.add(slot);
                itemsPanel.addActor(slot);
                col++;

                if (col == columns) {
                    col = 0;
                    x = 0;
                    y += gap + h;
                } else {
                    x += gap + w;
                }
            }

            layout(itemsPanel.getHeight());
        }

        // Assumes the inventory has no more slots than the buttons built for the container dna.
        for (int i = 0; i < inventory.totalSlots; i++) {
            InventoryButton ib = slotButtons.get(i);
            // Clearing actions stops any fade left from disable; set re-enables touch.
            ib.clearActions();
            ib.set(inventory.slots.get(i));
        }

        // Only a window that was already open closes itself when empty, and viewing is cleared
        // with it.
        if (inventory.count == 0 && hideIfEmpty && wasVisible) {
            hide();
            C.viewing = null;
        }
    }

    public void highlight(InventoryButton e) {
        footer.setVisible(false);

        // Only the given button is selected. The footer shows its first entity, or stays hidden if
        // the button is not in this window.
        for (InventoryButton button : slotButtons) {
            boolean isSelected;

            if (e == button) {
                isSelected = true;
            } else {
                isSelected = false;

            }

            button.select(isSelected);

            if(isSelected) {
                footer.show(button.getFirstEntity());
            }
        }
    }

    public interface SpeedClick {
        public void execute(InventoryButton slot);
    }
}
