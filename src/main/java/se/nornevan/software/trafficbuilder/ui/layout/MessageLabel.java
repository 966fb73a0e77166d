/*
 * Builds a header row in a BaseScreen: a tinted background image, a title label on its left, and
 * optional actors lined up from the right end. All parts live in one ButtonGroup added to the
 * screen itself. layoutTitle passes list.getWidth() - 10 - itemsWidth to the title so text and
 * actors share the row. The height reported to the list is the background's getHeight().
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

/**
 * Wrapper around a TextLabel, associated with ButtonGroups to include icons
 */
public class MessageLabel extends ListItem {
    private final ButtonGroup group;
    private final Actor background;
    private final TextLabel titleLabel;
    private float itemsWidth = 0;
    private Actor[] items;

    MessageLabel(final BaseScreen list, final String s) {
        super(list);

        // true puts the header outside content, unlike the other item kinds.
        group = new ButtonGroup(this.list, true);

        com.badlogic.gdx.scenes.scene2d.ui.Image image = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().blankRegion);
        image.setColor(Assets.headerColor);
        image.setSize(this.list.getWidth(), 40);
        group.addItem(image);
        background = image;

        titleLabel = new TextLabel(s, Assets.getInstance().headerLabelStyle);
        // Offset 5 on the first axis, and half the difference of the background and title
        // getHeight() values added to background.getY() on the second.
        titleLabel.setPosition(5, background.getY() + (background.getHeight() - titleLabel.getHeight()) / 2);
        titleLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        group.addItem(titleLabel);

        setText(s);
    }

    public void addToHeader(com.badlogic.gdx.scenes.scene2d.EventListener listener) {
        background.addListener(listener);
    }

    @Override
    public float getHeight() {
        return background.getHeight();
    }

    public void setText(final String s) {
        Units.alignText(titleLabel);
        titleLabel.setText(s);

        layoutTitle();
    }

    /**
     * Earlier actors are removed first, so repeated calls don't pile up. Actors are walked from
     * last to first: with list.getWidth() 300 and widths 40 then 60, the second goes at 240, the
     * first at 200, and itemsWidth becomes 100.
     */
    public void setItems(final Actor ... actors) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                group.removeItem(this.items[i]);
            }
        }

        float width = 0;
        for (int i = actors.length - 1; i >= 0; i--) {
            final Actor actor = actors[i];

            width += actor.getWidth();
            actor.setPosition(list.getWidth() - width, background.getY() + (background.getHeight() - actor.getHeight()) / 2);
            group.addItem(actor);
        }

        this.items = actors;
        this.itemsWidth = width;

        layoutTitle();
    }

    private void layoutTitle() {
        titleLabel.setWidth(list.getWidth() - 10 - itemsWidth);
        titleLabel.fitToWidth(titleLabel.getWidth());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        group.setVisible(visible);
    }

    @Override
    public void setY(float y) {
        group.setY(y);
    }
}
