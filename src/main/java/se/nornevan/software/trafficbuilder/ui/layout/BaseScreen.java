/*
 * Builds a vertical list screen out of ListItem entries. The protected add methods create labels,
 * button rows, check items and spacers, record them in order in items, and put their actors into
 * content, or into the screen itself for header labels. When resize(x, y, width) runs, maxHeight is
 * taken from y and layoutItems gives each visible item a growing y from its getHeight. The summed
 * total then sizes content, the optional scroll pane, the screen and the background panel. Items
 * call back into layoutItems when their visibility changes, so they share items and the
 * layoutEnabled flag with the screen. Static helpers build caption-aware icon buttons and colour
 * selectors with fixed sizes.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.ToolButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

public class BaseScreen extends BaseGroup {
    /** Inset on each side of the rows; getContentWidth leaves it free. */
    private static final float CONTENT_MARGIN = 20;

    /**
     * Kept in insertion order; layoutItems walks this list, so earlier additions get smaller y
     * values.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    private final com.badlogic.gdx.scenes.scene2d.Group content = new com.badlogic.gdx.scenes.scene2d.Group();
    private final FadeScaleEffect panel;
    private final com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;
    /**
     * -1 means no fixed height; any value above zero replaces the summed item height in
     * layoutItems.
     */
    private float fixedHeight = -1;
    /**
     * Set to y minus 20 in resize(x, y, width) and used as a cap only when a scroll pane exists.
     */
    private float maxHeight;
    private boolean layoutEnabled = true;

    /**
     * With scrollable true, content is wrapped in the scroll pane and the pane is added; otherwise
     * content is added directly and scrollPane stays null. getScrollOffset, getOverflowHeight and
     * scrollTo use scrollPane, so they need the scrollable form.
     */
    public BaseScreen(final boolean scrollable) {
        setClip(false);
        setWidth(300f);

        panel = new FadeScaleEffect();
        addActor(panel);
        if (scrollable) {
            scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(content);
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setFadeScrollBars(false);
            addActor(scrollPane);
        }
        else {
            scrollPane = null;
            addActor(content);
        }
    }

    public BaseScreen() {
        this(false);
    }

    public void setPanelVisible(final boolean visible) {
        panel.setVisible(visible);
    }

    /**
     * The key is looked up through Strings.get before the label is built; the extra actors are
     * lined up at the label's right end by MessageLabel.setItems.
     */
    protected MessageLabel addTextItem(String s, final Actor ... items) {
        MessageLabel label = new MessageLabel(this, Strings.get(s));
        label.setItems(items);
        this.items.add(label);
        return label;
    }

    /**
     * Built on addIconItem, so the button is not registered in items and the caller must place it,
     * for example with addFlowRow. Every click plays the CLICK sound.
     */
    protected ToolButton addTextButtonItem() {
        final ToolButton button = addIconItem(Assets.getInstance().defaultButtonIcon);
        button.setClip(false);

        button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundSettings.getInstance().play(SoundSettings.CLICK);
            }
        });

        return button;
    }

    /**
     * Returns the button with setSize(60, 40) applied but without adding it to any group or item
     * list.
     */
    protected ToolButton addIconItem(TextureRegion drawable) {
        ToolButton button = new ToolButton(drawable);
        button.setSize(60, 40);
        return button;
    }

    /**
     * The new ButtonGroup adds its actor group to content in its constructor; here the actors are
     * wrapped into rows and the group is appended to items.
     */
    protected ButtonGroup addFlowRow(final Actor ... actors) {
        final ButtonGroup group = new ButtonGroup(this);
        group.layoutRows(actors);
        items.add(group);
        return group;
    }

    protected MessageLabel2 addCheckItem(final String s, final com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style) {
        final MessageLabel2 label = new MessageLabel2(this, s, style);
        items.add(label);
        return label;
    }

    /**
     * Passes half the getWidth() difference to actor.setX, e.g. a screen getWidth() of 300 and an
     * actor getWidth() of 80 give 110. The height comes from addItem rather than from row wrapping.
     */
    protected ButtonGroup addCenteredRow(final Actor actor) {
        final ButtonGroup group = new ButtonGroup(this);
        actor.setX((getWidth() - actor.getWidth()) / 2);
        group.addItem(actor);
        items.add(group);
        return group;
    }

    /**
     * Has no actor of its own and only adds vertical gap to the stacked layout.
     */
    protected SpacerItem addSpacer(final float height) {
        final SpacerItem spacer = new SpacerItem(this, height);
        items.add(spacer);
        return spacer;
    }

    protected SpacerItem addDefaultSpacer() {
        return addSpacer(5);
    }

    protected ButtonGroup addSeparator() {
        // A single image given setSize(getWidth() - 40, 2) and laid out as a one-item flow row.
        final com.badlogic.gdx.scenes.scene2d.ui.Image line = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().blankRegion);
        line.setSize(getWidth() - 40, 2);
        line.setColor(1, 1, 1, 0.5f);

        return addFlowRow(line);
    }

    @Override
    public void resize(float x, float y, float width) {
        // maxHeight has to be stored before super.resize and layoutItems run, because layoutItems
        // reads it to cap the scroll pane.
        maxHeight = y - 20;
        super.resize(x, y, width);
        layoutItems();
    }
    protected void layoutItems() {
        // While disabled, visibility changes and additions reposition nothing until layoutItems
        // runs again with the flag set.
        if (!layoutEnabled) return;

        // top is an int, so fractional heights are truncated at each step: heights 40.5 and 70.7
        // give 40, then 110.
        int top = 0;
        for (int i = 0; i < items.size(); i++) {
            final ListItem item = items.get(i);
            if (item.isVisible()) {
                item.setY(top);
                top = (int)(top + item.getHeight());
            }
        }
        // content always receives the full summed height, even when a fixed height or the cap
        // below limits the visible size.
        content.setHeight(top);

        if (fixedHeight > 0) {
            top = (int)fixedHeight;
        }

        if (scrollPane != null) {
            // if we have a scrollpane, then set the size to be right
            top = Math.min((int)maxHeight, top);
        }

        if (scrollPane != null) {
            // Example: items summing to 500 with maxHeight 380 give a pane of 380 while content
            // stays 500, leaving 120 to scroll.
            scrollPane.setSize(getWidth(), top);
            scrollPane.layout();
            scrollPane.setScrollPercentY(+1);
            scrollPane.updateVisualScroll();
        }

        // The screen and panel take the possibly fixed or capped value, not the content total.
        setHeight(top);
        panel.setSize(getWidth(), top);
    }

    public void setLayoutEnabled(final boolean enabled) {
        layoutEnabled = enabled;
    }

    /**
     * Turns the pane's getScrollPercentY() fraction into an offset in content units; NaN gives 0.
     * With content 500 and getHeight() 380, scrollY is 0.24, so a fraction of 1 gives 0 and a
     * fraction of 0 gives 0.24 * 500 = 120.
     */
    public float getScrollOffset() {
        final float percentY = scrollPane.getScrollPercentY();
        if (Float.isNaN(percentY)) {
            return 0;
        }

        final float scrollY = 1 - getHeight() / getContentHeight();
        return (scrollY - percentY * scrollY) * getContentHeight();
    }

    /**
     * Content still left past the visible part: with 500 and 380, it is 0 at an offset of 120 and
     * 120 at an offset of 0.
     */
    public float getOverflowHeight() {
        return getContentHeight() - getHeight() - getScrollOffset();
    }

    /**
     * Inverse of getScrollOffset; here scrollY is getHeight() / content, 0.76 for 380 / 500. y = 0
     * gives setScrollPercentY(1), and y = 120 gives setScrollPercentY(0), matching the offsets
     * getScrollOffset returns for those fractions.
     */
    public void scrollTo(float y) {
        final float percentY = y / getContentHeight();
        final float scrollY = getHeight() / getContentHeight();
        scrollPane.setScrollPercentY(-(percentY - 1 + scrollY) / (1 - scrollY));
        scrollPane.updateVisualScroll();
    }

    public float getContentHeight() {
        return content.getHeight();
    }

    /**
     * The width a row's actors may fill: the screen width less a margin of 20 on each side, the
     * same inset addSeparator gives its line. With getWidth() 300 it is 260.
     */
    public float getContentWidth() {
        return getWidth() - 2 * CONTENT_MARGIN;
    }

    /**
     * Takes effect at the next layoutItems; zero or below brings back the summed height.
     */
    protected void setFixedHeight(float y) {
        fixedHeight = y;
    }

    protected void setPanelSize(final float width, final float height) {
        panel.setSize(width, height);
    }

    protected void refreshLayout() {
        layoutItems();
    }

    /** The list is complete: layout is switched on again and the items are laid out. */
    protected void finishLayout() {
        setLayoutEnabled(true);
        layoutItems();
    }

    /**
     * Passes cx - getWidth() as x; under right-to-left, alignByDirection turns this into
     * cx - (cx - getWidth()) - getWidth() = 0.
     */
    protected void alignRight(final float cx, final float y, final float z) {
        alignByDirection(cx - getWidth(), 0, cx, getWidth());
    }

    /**
     * Under right-to-left this becomes x - getWidth(); otherwise the position is 0, 0.
     */
    protected void alignLeft(final float x, final float y, final float z) {
        alignByDirection(0, 0, x, getWidth());
    }

    protected void alignRightFraction(final float x, final float y, final float z) {
        alignByDirection(x - getWidth(), 0, x, getWidth());
    }

    /**
     * Passes half of the remaining space on each axis to setPosition, e.g. width 800 with
     * getWidth() 300 gives 250.
     */
    protected void centerOn(float width, float y, float z) {
        setPosition((width - getWidth()) / 2, (y - getHeight()) / 2);
    }

    public static ButtonSelector<ImageButton> createSelector(final String s, int cx, SelectionHandler handler, final LaneColor[] colors) {
        return createSelector(s, cx, handler, colors, 80);
    }

    /**
     * colors must not be empty, because colors[0] seeds both the face button and the list's
     * initial key. Each colour gets its own 46 by 46 ImageButton. The list's refresh() override and
     * the selection listener both copy the chosen item's getLaneColor() onto the face button, so
     * the face follows the current choice.
     */
    public static ButtonSelector<ImageButton> createSelector(final String s, int cx, SelectionHandler handler, final LaneColor[] colors, int width) {
        final ImageButton button = new ImageButton(colors[0], s);
        sizeLabel(button, false);
        button.setWidth(width);

        final ButtonSelector<ImageButton> selector = new ButtonSelector<ImageButton>(button, cx);
        selector.setSelectionHandler(handler);

        ImageButton[] list = new ImageButton[colors.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = new ImageButton(colors[i]);
            list[i].setSize(46, 46);
        }
        selector.setButtonList(new ButtonList<ImageButton>(list, colors[0].getId()) {

            @Override
            public void refresh() {
                super.refresh();
                button.setColor(((ImageButton) selector.getButtonList().getSelected()).getLaneColor());
            }
        });

        selector.getButtonList().setSingleSelection(true);
        selector.getButtonList().setSelectionRequired(true);

        selector.addSelectionListener(new ButtonSelector.SelectionListener<ImageButton>() {

            @Override
            public void onSelectionChanged(ImageButton item, boolean finalSelection) {
                button.setColor(item.getLaneColor());
            }
        });

        return selector;
    }

    protected LabeledCheckBox createLabelItem(TextureRegion icon, final String s) {
        return createLabelItem(icon, s, false);
    }

    protected LabeledCheckBox createLabelItem(TextureRegion icon, final String s, boolean primary) {
        return createLabelItem(icon, s, primary, false);
    }

    /**
     * The caption is dropped unless Game.showCaptions is set or the label is primary.
     */
    public static IconButton createLabel(TextureRegion icon, final String s, boolean primary, boolean wideIcon) {
        boolean includeCaption = Game.showCaptions || primary;

        final IconButton label = new IconButton(icon, includeCaption ? s : null);
        sizeLabel(label, wideIcon);

        return label;
    }

    /**
     * A caption "A\nB" with wideIcon false gives setSize(80, 84); a null caption gives
     * setSize(80, 70).
     */
    public static void sizeLabel(final IconButton label, boolean wideIcon) {
        final String text = label.getCaption();
        label.setSize(wideIcon ? 90 : 80, text != null && text.contains("\n") ? 84 : 70);
    }

    /**
     * Same as the drawable variant, but the icon comes from a uri.
     */
    public static IconButton createLabel(String uri, final String s, boolean primary, boolean wideIcon) {
        boolean includeCaption = Game.showCaptions || primary;

        final IconButton label = new IconButton(uri, includeCaption ? s : null);
        sizeLabel(label, wideIcon);

        return label;
    }

    /**
     * Unlike sizeLabel, an icon with no caption gets 50 by 50. With a caption the 80/90 and 70/84
     * rules apply, tested on s rather than on the label's text.
     */
    protected LabeledCheckBox createLabelItem(TextureRegion icon, final String s, boolean primary, boolean wideIcon) {
        boolean includeCaption = Game.showCaptions || primary;

        final LabeledCheckBox button = new LabeledCheckBox(icon, includeCaption ? s : null);

        int width = 50;
        int height = 50;
        if (includeCaption) {
            height = s != null && s.contains("\n") ? 84 : 70;
            width = wideIcon ? 90 : 80;
        }
        button.setSize(width, height);

        return button;
    }

    /**
     * In right-to-left mode x is mirrored within cx: x 10, cx 800 and width 300 give 490. y is
     * passed through unchanged.
     */
    public void alignByDirection(float x, float y, float cx, float width) {
        if (Game.getInstance().isRightToLeft()) {
            setPosition(cx - x - width, y);
        }
        else {
            setPosition(x, y);
        }
    }

    public void alignInWidth(float x, float y, float cx) {
        alignByDirection(x, y, cx, getWidth());
    }

    @Override
    protected void drawChildren(com.badlogic.gdx.graphics.g2d.Batch batch, float alpha) {
        // When panel.isAnimating() and panel.isVisible() both hold, only the panel is drawn, at
        // this group's getX(), getY(). Otherwise the panel is reset to 0, 0 and drawing goes
        // through super.drawChildren.
        if (panel.isAnimating() && panel.isVisible()) {
            if (panel.isVisible()) {
                panel.setPosition(getX(), getY());
                panel.draw(batch, alpha);
            }
        }
        else {
            panel.setPosition(0, 0);
            super.drawChildren(batch, alpha);
        }
    }

    public void refreshPanel() {
        panel.start(getWidth(), getHeight(), true);
    }

    /**
     * ButtonGroup's constructor uses this, so group actors normally sit inside content rather than
     * in the screen.
     */
    public void addContent(final Actor actor) {
        content.addActor(actor);
    }
}
