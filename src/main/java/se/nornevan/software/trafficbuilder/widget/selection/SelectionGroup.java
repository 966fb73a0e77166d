/*
 * Shows one chosen actor beside a toggle item, and keeps the full list of choices in a scrolled
 * group under a separate root actor that other code decides where to show. Clicking this group
 * hands that root to the IndicatorListener. Clicking a choice in the list runs select and then the
 * SelectionListener. setItems must run before select or updateIndicator, because both read the
 * items array or the focused choice that it sets up. selectedItem stays in this group and takes
 * the text of each new choice when both are Selectable, while the list actors keep their own text
 * and only change their selected flag.
 */
package se.nornevan.software.trafficbuilder.widget.selection;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.ToolButton;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * Base for groups used to contain options.
 * The options are vertically cascaded and the
 * selected one is highlighted upon choice.
 * 
 * @param <T> choice object
 */
public class SelectionGroup<T extends Actor> extends BaseGroup {

    /**
     * Listener interface for selecting from this group.
     * @param <T> the selectable object
     */
    public static abstract class SelectionListener<T extends Actor> {
        /**
         * Called if an item is selected (clicked upon).
         */
        public abstract void onSelect(T selected);
    }

    /**
     * Listener interface for indicator.
     */
    public static abstract class IndicatorListener {
        /**
         * Triggered when the group is clicked. The listener may then
         * decide what to do with the indicator.
         * @param container group
         * @param indicator the indicator
         */
        public abstract void onIndicator(SelectionGroup<?> container, Actor indicator);
    }

    /** the widget showing the current choice */
    private T selectedItem;
    /** the item that was selected last */
    private T focusedItem;

    /**
     * Panel beside scrollPane; layoutChildren() passes it getWidth() less scrollPane.getWidth(),
     * and scrollPane is placed at that same offset.
     */
    private final Actor background;

    /** toggle button at the right edge of the group */
    protected final ToolItem scrollPane;
    /**
     * Backing for the list inside root, colored from PANEL_COLOR's r, g and b components with 0.8
     * as the fourth value.
     */
    private final Actor indicatorFrame;
    /**
     * Holds the list actors that setItems stacks; itemScroll wraps it and both sit under root, not
     * under this group.
     */
    private final Group itemGroup;
    private final ScrollPane itemScroll;

    /**
     * Receives root when this group is clicked; while null, clicks on the group do nothing.
     */
    private IndicatorListener layout;
    /**
     * Runs after select when a list choice is clicked; while null, only the flags and the shown
     * text change.
     */
    private SelectionListener<T> selectionListener;

    /**
     * The currently available potential choices this group has.
     */
    private T[] items;
    /**
     * The group used as the indicator, holding the frame and the item scroll.
     */
    private final Table root;

    /**
     * Create a new empty selection group.
     */
    public SelectionGroup(int size) {
        super();
        background = new Image(Assets.getInstance().pixel);
        background.setColor(Assets.PANEL_COLOR);
        addActor(background);

        scrollPane = new ToolButton(Assets.getInstance().listToggleIcon, Assets.TOGGLE_COLOR, Assets.TOGGLE_PRESSED_COLOR);
        scrollPane.setSize(size, size);
        // The listener is passed to this group's own addListener(), not to scrollPane's.
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent e, float x, float y) {
                // getIndicator always returns root, so the listener receives the same actor on
                // every click.
                if (layout != null) layout.onIndicator(SelectionGroup.this, getIndicator());
            }
        });
        addActor(scrollPane);

        indicatorFrame = new Image(Assets.getInstance().pixel);
        indicatorFrame.setColor(Assets.PANEL_COLOR.r, Assets.PANEL_COLOR.g, Assets.PANEL_COLOR.b, 0.8f);
        itemGroup = new Group();
        itemScroll = new ScrollPane(itemGroup);

        // root's own layoutChildren() passes its getWidth() and getHeight() to indicatorFrame and
        // itemScroll, then repeats the itemScroll steps from setItems, so the list is rebuilt
        // whenever root is laid out.
        BaseGroup root = new BaseGroup() {

            @Override
            public void layoutChildren() {
                super.layoutChildren();
                indicatorFrame.setSize(getWidth(), getHeight());
                itemScroll.setSize(getWidth(), getHeight());
                itemScroll.layout();
                itemScroll.setScrollPercentY(1);
                itemScroll.updateVisualScroll();
            }
        };
        root.setClip(false);
        root.startLayout();
        root.addActor(indicatorFrame);
        root.addActor(itemScroll);
        this.root = root;

        startLayout();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        background.setSize(getWidth() - scrollPane.getWidth(), getHeight());

        scrollPane.setPosition(getWidth() - scrollPane.getWidth(), 0);
        itemScroll.setWidth(getWidth());
        // selectedItem gets background.getWidth() again on every layout pass, because background is
        // resized here.
        if (selectedItem != null) selectedItem.setWidth(background.getWidth());
    }

    /**
     * Set new items and put the initial one in focus
     * @param items the items
     * @param selected selected one
     */
    public void setItems(T[] items, T selected) {
        // Precondition: items is non-empty and selected is non-null; an empty array fails at
        // items[0] and a null selected fails at addActor(selected).
        this.items = items;

        itemGroup.clearChildren();
        int y = 0;
        // Each choice is placed at the sum of getHeight() of those before it: three choices with
        // getHeight() 40 land at 0, 40 and 80, and itemGroup gets setHeight(120).
        for (int i = 0; i < items.length; i++) {
            items[i].setPosition(0, y);
            items[i].addListener(choiceListener);
            itemGroup.addActor(items[i]);
            y += items[i].getHeight();
        }
        itemGroup.setHeight(y);
        itemScroll.layout();
        itemScroll.setScrollPercentY(1);
        itemScroll.updateVisualScroll();
        itemGroup.setHeight(y);

        this.selectedItem = selected;
        addActor(selected);
        selected.setWidth(background.getWidth());
        // The shown actor is centered on getHeight(): getHeight() 60 and selected.getHeight() 40
        // give 10.
        selected.setPosition(0, (getHeight() - selected.getHeight()) / 2);
        // The first choice is put in focus, not selected, so its text is what selected shows at
        // first.
        select(items[0]);
    }

    /**
     * Focus on the given item
     *
     * @param item
     */
    public void select(T item) {
        // A null item is ignored. focusedItem changes only when both item and selectedItem are
        // Selectable, otherwise updateIndicator keeps using the earlier focus.
        if (item != null) {

            if (item instanceof Selectable && selectedItem instanceof Selectable) {
                ((Selectable) selectedItem).copyTextFrom(((Selectable) item));
                focusedItem = item;
            }

            // Every list actor is cast to Selectable, and only the one identical to item is
            // flagged; an item not in the list clears every flag.
            for (int i = 0; i < items.length; i++) {
                ((Selectable) items[i]).setSelected(items[i] == item);
            }
        }
    }

    /**
     * Scroll the item list so that the last selected item
     * is centered in it.
     */
    public void updateIndicator() {
        if (focusedItem != null) {
            // delta pads the focused choice so the requested area matches itemScroll.getHeight():
            // with itemScroll.getHeight() 200 and focusedItem.getHeight() 40, delta is 80 and the
            // values passed are getX(), getY() - 80, getWidth() and 200.
            float delta = (itemScroll.getHeight() - focusedItem.getHeight()) / 2;
            itemScroll.scrollTo(focusedItem.getX(), focusedItem.getY() - delta, focusedItem.getWidth(), focusedItem.getHeight() + 2 * delta);
            itemScroll.updateVisualScroll();
        }
    }

    /**
     * Internal click handler.
     */
    private final ClickListener choiceListener = new ClickListener() {

        @Override
        public void clicked(InputEvent e, float x, float y) {
            // e.getListenerActor() is cast unchecked to T; this listener is attached only to the
            // list choices in setItems.
            onItemClicked((T) e.getListenerActor());
        }
    };

    /**
     * Called if an item has been clicked in the list.
     * @param choice
     */
    private void onItemClicked(T choice) {
        // select runs before the listener, so a listener that reads the shown text or the focus
        // already sees the new choice.
        select(choice);
        if (selectionListener != null) selectionListener.onSelect(choice);
    }

    /**
     * Return the indicator widget that the scroll group
     * operates on.
     * @return
     */
    public Actor getIndicator() {
        return root;
    }

    /**
     * @return full height of items, as far as they have
     */
    public float getItemsHeight() {
        return itemGroup.getHeight();
    }

    public void setIndicatorListener(IndicatorListener l) {
        this.layout = l;
    }

    /**
     * Set a selection listener to this selection group.
     * @param l the new selection listener
     */
    public void setSelectionListener(SelectionListener<T> l) {
        this.selectionListener = l;
    }

}
