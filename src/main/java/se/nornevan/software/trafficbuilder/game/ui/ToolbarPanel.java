/*
 * Shows a row of four tool buttons that report their index 0 to 3 to a ToolbarListener on click.
 * setExpanded switches between all four buttons and the main button alone, resizing the panel to
 * match, and setSelected marks at most one button as checked.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class ToolbarPanel extends BaseScreen {

    /**
     * onSelected has an empty default body, so subclasses may override it.
     */
    public static abstract class ToolbarListener {
        public void onSelected(final int index) {}
    }

    private ToolbarListener listener;

    /**
     * Built in a field initializer, which runs before the constructor body, so mainButton already
     * exists when the constructor sizes it.
     */
    private final IconButton mainButton = createLabel(Assets.getInstance().mainToolIcon, null, true, false);
    private final IconButton firstButton;
    private final IconButton secondButton;
    private final IconButton thirdButton;
    private final ButtonGroup group;

    public ToolbarPanel() {
        // All four buttons are 50 square, so the expanded setWidth() is 200 and the collapsed one
        // is 50.
        final float size = 50;

        mainButton.setSize(size, size);
        mainButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    // The index passed here matches the index setSelected uses to check this
                    // button.
                    listener.onSelected(0);
                }
            }
        });

        firstButton = createLabel(Assets.getInstance().firstToolIcon, null, true, false);
        firstButton.setSize(size, size);
        firstButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(1);
                }
            }
        });

        secondButton = createLabel(Assets.getInstance().secondToolIcon, null, true, false);
        secondButton.setSize(size, size);
        secondButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(2);
                }
            }
        });

        thirdButton = createLabel(Assets.getInstance().thirdToolIcon, null, true, false);
        thirdButton.setSize(size, size);
        thirdButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(3);
                }
            }
        });

        // The width is the sum of the four button widths, not a constant, so it follows any change
        // to the shared size.
        setWidth(mainButton.getWidth() + firstButton.getWidth() + secondButton.getWidth() + thirdButton.getWidth());
        group = addFlowRow(new Actor[]{mainButton, firstButton, secondButton, thirdButton});
        refreshLayout();
    }

    /**
     * Buttons removed when collapsing keep their listeners and checked state, so expanding again
     * restores them unchanged. Each call recomputes the width from the current button widths.
     */
    public void setExpanded(final boolean expand) {
        if (expand) {
            setWidth(mainButton.getWidth() + firstButton.getWidth() + secondButton.getWidth() + thirdButton.getWidth());
            group.replaceItems(mainButton, firstButton, secondButton, thirdButton);
        } else {
            setWidth(mainButton.getWidth());
            group.replaceItems(new Actor[]{mainButton});
        }
    }

    public void setListener(final ToolbarListener toolbarListener) {
        this.listener = toolbarListener;
    }

    /**
     * An index outside 0–3 passes false to setChecked() on all four buttons.
     */
    public void setSelected(final int index) {
        mainButton.setChecked(index == 0);
        firstButton.setChecked(index == 1);
        secondButton.setChecked(index == 2);
        thirdButton.setChecked(index == 3);
    }

    /**
     * Only the first tool button is exposed, so callers outside this class can reach it directly.
     */
    public IconButton getFirstButton() {
        return firstButton;
    }
}
