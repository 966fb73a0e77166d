/*
 * A drop-down picker: a face button that, when clicked, asks its SelectionHandler to show a
 * popup panel holding a ButtonList (and any extra widgets callers stack above it). Clicks in the
 * list go to the SelectionListeners as (item, checked); a choice in a close-on-select list also
 * closes the popup. The face never changes by itself: listeners update it.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class ButtonSelector<T extends Actor> extends BaseGroup {

    /** padding between the popup's edge and the list */
    static final float PADDING = 5;

    /** Told through onSelectionChanged when a list item is clicked. */
    public static abstract class SelectionListener<T> {
        public void onSelectionChanged(T item, boolean checked) {
        }
    }

    /** The popup: a panel-coloured background under its children. */
    public static class Panel extends BaseGroup {
        private final Image background = new Image(Assets.getInstance().pixel);

        Panel(float width) {
            background.setColor(Assets.PANEL_COLOR);
            addActor(background);
            setSize(width, 2 * PADDING);
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            background.setSize(getWidth(), getHeight());
        }
    }

    private final Actor button;
    private final Panel panel;
    private final List<SelectionListener<? super T>> listeners = new ArrayList<SelectionListener<? super T>>();
    private ButtonList<T> list;
    private SelectionHandler handler;

    /**
     * @param button the face shown in the row; clicking it opens the popup
     * @param width width of the popup
     */
    public ButtonSelector(Actor button, float width) {
        this.button = button;
        this.panel = new Panel(width);
        button.setPosition(0, 0);
        addActor(button);
        setSize(button.getWidth(), button.getHeight());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (handler != null) handler.toggle(ButtonSelector.this);
            }
        });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        button.setSize(getWidth(), getHeight());
    }

    /** Put the list in the popup, at its bottom, and size the popup to it. */
    public void setButtonList(ButtonList<T> list) {
        if (this.list != null) panel.removeActor(this.list);
        this.list = list;
        if (list == null) return;
        list.layoutItems(panel.getWidth() - 2 * PADDING);
        list.setPosition(PADDING, PADDING);
        panel.addActor(list);
        panel.setHeight(list.getHeight() + 2 * PADDING);
        list.setChangeListener(new ButtonList.ChangeListener<T>() {
            @Override
            public void onChanged(T item, boolean checked) {
                onItemChanged(item, checked);
            }
        });
    }

    private void onItemChanged(T item, boolean checked) {
        // copy: a listener may replace the listeners
        List<SelectionListener<? super T>> current = new ArrayList<SelectionListener<? super T>>(listeners);
        for (SelectionListener<? super T> l : current) l.onSelectionChanged(item, checked);
        if (checked && list != null && list.isCloseOnSelect() && handler != null) {
            handler.close(this);
        }
    }

    public ButtonList<T> getButtonList() {
        return list;
    }

    /** @return the popup panel; callers may add widgets above the list and grow its height */
    public Panel getPanel() {
        return panel;
    }

    /** @return the face button */
    public Actor getButton() {
        return button;
    }

    /** Replace all listeners by this one (null removes them). */
    public void setSelectionListener(SelectionListener<? super T> listener) {
        listeners.clear();
        if (listener != null) listeners.add(listener);
    }

    public void addSelectionListener(SelectionListener<? super T> listener) {
        if (listener != null) listeners.add(listener);
    }

    public void setSelectionHandler(SelectionHandler handler) {
        this.handler = handler;
    }

    public boolean isOpen() {
        return handler != null && handler.getOpenSelector() == this;
    }
}
