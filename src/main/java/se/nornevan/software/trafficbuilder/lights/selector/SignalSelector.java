/*
 * Shows a popup of six toggles in two rows: items 0-2 pick the first side lamp's color and items
 * 3-5 the second's, and the two picks fold into one state from 0 to 8. On a check, the item
 * listener keeps one item checked per row and rebuilds selected with nextState from the new pick
 * and the other row's current pick. It then tells the SelectionListener and redraws the button
 * through refresh. setSelected goes the other way, splitting a state with primaryOf and
 * secondaryOf to check the matching pair. nextState, primaryOf, secondaryOf and colorFor together
 * form one mapping.
 */
package se.nornevan.software.trafficbuilder.lights.selector;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.PopupSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectorItem;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;

public class SignalSelector extends PopupSelector<SelectorItem> {

    /**
     * Tint for the middle plain lamp, which every item and the button draw the same way.
     */
    private static final Color
            dimColor = new Color(1, 1, 1, 0.65f);
    /**
     * Used by items 2 and 5. Its alpha of 0.2 is above 0, so unlike Color.CLEAR it still gets a
     * shadow in drawLights.
     */
    private static final Color
            faintColor = new Color(1, 1, 1, 0.2f);


    /**
     * Combined state 0-8. It starts at 0, which primaryOf and secondaryOf split into items 0 and
     * 3, so both lamps are PrimaryColor.
     */
    private int selected;
    /**
     * May be null. While it is, checking an item does not update selected or clear the rest of
     * that row.
     */
    private SelectionListener listener;
    private final SelectorButton button;


    public static SignalSelector create() {

        SelectorButton selectorButton = new SelectorButton(Strings.get("bp_color"));
        BaseScreen.sizeLabel(selectorButton, false);
        return new SignalSelector(selectorButton);
    }

    private SignalSelector(SelectorButton selectorButton) {
        super(selectorButton, 160);

        button = selectorButton;

        // Each item's id equals its array index, and setChecked below addresses items by those
        // ids. Items 0-2 color only the first lamp and items 3-5 only the second.
        SelectorItem[] elements = {
                new SelectorLight(DrawContext.PrimaryColor.getColor(), Color.CLEAR, 0),
                new SelectorLight(DrawContext.SecondaryColor.getColor(), Color.CLEAR, 1),
                new SelectorLight(faintColor, Color.CLEAR, 2),
                new SelectorLight(Color.CLEAR, DrawContext.PrimaryColor.getColor(), 3),
                new SelectorLight(Color.CLEAR, DrawContext.SecondaryColor.getColor(), 4),
                new SelectorLight(Color.CLEAR, faintColor, 5)
        };

        for (int i = 0; i < elements.length; i++) {
            elements[i].setSize(46f, 46f);
        }

        // The initial id -1 matches none of the ids 0 to 5.
        setButtonList(new ButtonList<>(elements, -1));

        // Multiple selection is needed so that one item from each row can be checked together. The
        // listener below limits each row to one.
        getButtonList().setSingleSelection(false);
        getButtonList().setSelectable(true);

        setItemListener(new ItemListener<SelectorItem>() {
            @Override
            public void onItemToggled(SelectorItem option, boolean checked) {

                // An uncheck is reversed at once, so a click cannot uncheck an item.
                if (!checked) {
                    getButtonList().setChecked(option.getId(), true);
                } else  {
                    if (listener != null) {
                        // The new pick is in the first row: the other two first-row items are
                        // unchecked, and the second lamp keeps the pick decoded from selected.
                        if (option.getId() == 0 || option.getId() == 1 || option.getId() == 2) {
                            getButtonList().setChecked(0, option.getId() == 0);
                            getButtonList().setChecked(1, option.getId() == 1);
                            getButtonList().setChecked(2, option.getId() == 2);

                            // Example: with selected = 6 and item 0 checked, secondaryOf(6) = 5
                            // and nextState(0, 5) = 4. The first lamp becomes PrimaryColor and the
                            // second stays CLEAR.
                            selected = nextState(option.getId(), secondaryOf(selected));
                            listener.onSelected(selected);
                        } else {
                            getButtonList().setChecked(3, option.getId() == 3);
                            getButtonList().setChecked(4, option.getId() == 4);
                            getButtonList().setChecked(5, option.getId() == 5);

                            // Example: with selected = 3 and item 4 checked, primaryOf(3) = 1 and
                            // nextState(1, 4) = 1, so both lamps become SecondaryColor.
                            selected = nextState(primaryOf(selected), option.getId());
                            listener.onSelected(selected);
                        }

                        // This runs after the listener is told, so the button redraws with the new
                        // state.
                        refresh();
                    }
                }
            }
        });
    }

    /**
     * Any int is accepted. Values outside 0-8 fall to the default cases and check items 2 and 5,
     * the same as state 8.
     */
    public void setSelected(int state) {
        selected = state;

        // Clearing first drops the pair checked for the old state. primaryOf then returns an id
        // from 0-2 and secondaryOf one from 3-5, so one item per row ends up checked.
        getButtonList().clearSelection();
        getButtonList().setChecked(primaryOf(selected), true);
        getButtonList().setChecked(secondaryOf(selected), true);

        refresh();
    }

    /**
     * Only the button depends on selected; items draw fixed colors.
     */
    public void refresh() {
        button.setColors(selected);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }


    // Lamp color for a state: on == true gives the first lamp, false the second one.
    private static Color colorFor(boolean on, int state) {

        // The first lamp follows primaryOf: item 0 gives PrimaryColor, 1 gives SecondaryColor and
        // 2 gives Color.CLEAR. The second lamp follows secondaryOf in the same way for items 3, 4 and
        // 5. These switches must change together with those methods. Items 2 and 5 draw faintColor
        // where the button draws Color.CLEAR.
        if (on) {
            switch (state) {
                case 0:
                case 2:
                case 4:
                    return DrawContext.PrimaryColor.getColor();
                case 1:
                case 3:
                case 6:
                    return DrawContext.SecondaryColor.getColor();
                default:
                    return Color.CLEAR;
            }
        } else {
            // Example: state 5 gives CLEAR in the first switch and PrimaryColor here, matching
            // items 2 and 3.
            switch (state) {
                case 0:
                case 3:
                    return DrawContext.PrimaryColor.getColor();
                case 1:
                case 2:
                case 7:
                    return DrawContext.SecondaryColor.getColor();
                case 5:
                    return DrawContext.PrimaryColor.getColor();
                default:
                    return Color.CLEAR;
            }
        }
    }

    /**
     * Draws three lamps side by side in the actor's box. All shadow copies come first, offset by
     * +2 in x and y, and the lamps are drawn over them. Each lamp starts at
     * (w - getRegionWidth()) / 2, and the side lamps are moved 8 to lower or higher x. With w = 46
     * and getRegionWidth() = 14, the first lamp sits at px + 8 and the second at px + 24.
     */
    private static void drawLights (float x, float y, Batch batch, Color topColor, Color botColor, Actor actor) {
        float px = x + actor.getX();
        float py = y + actor.getY();
        float w = actor.getWidth();
        float h = actor.getHeight();

        // SHADOW_COLOR stays on the batch for all three shadow draws below.
        batch.setColor(IconButton.SHADOW_COLOR);

        // A side lamp gets a shadow only when its color's a is above 0. The middle plain lamp
        // always gets one.
        if (topColor.a > 0) {
            batch.draw(Assets.getInstance().signalLamp,
                    px + (w - Assets.getInstance().signalLamp.getRegionWidth()) / 2 - 8 + 2,
                    py + (h - Assets.getInstance().signalLamp.getRegionHeight()) / 2 + 2);
        }

        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 + 2,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2 + 2);

        if (botColor.a > 0) {
            batch.draw(Assets.getInstance().signalLamp,
                    px + (w - Assets.getInstance().signalLamp.getRegionWidth()) / 2 + 8 + 2,
                    py + (h - Assets.getInstance().signalLamp.getRegionHeight()) / 2 + 2);
        }

        // Items 3-5 pass Color.CLEAR here, so this lamp draws with zero alpha and, as above,
        // without a shadow.
        batch.setColor(topColor);
        batch.draw(Assets.getInstance().signalLamp,
                px + (w - Assets.getInstance().signalLamp.getRegionWidth()) / 2 - 8,
                py + (h - Assets.getInstance().signalLamp.getRegionHeight()) / 2);
        batch.setColor(dimColor);
        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2);
        batch.setColor(botColor);
        batch.draw(Assets.getInstance().signalLamp,
                px + (w - Assets.getInstance().signalLamp.getRegionWidth()) / 2 + 8,
                py + (h - Assets.getInstance().signalLamp.getRegionHeight()) / 2);
    }

    /**
     * Combines the chosen item of the first row (0-2) and of the second row (3-5)
     * into a single state (0-8).
     *
     * @param state item chosen in the first row
     * @param switchTo item chosen in the second row
     * @return the combined state
     */
    private static int nextState(int state, int switchTo) {
        // The nine pairs map one to one onto states 0-8. A first-row value of 0 gives 0, 2 or 4
        // for second-row 3, 4 or 5. A value of 1 gives 3, 1 or 6, and any other value gives 5, 7
        // or 8. Values outside the rows fall into the default branches as if 2 or 5 were chosen.
        switch (state) {
            case 0:
                switch (switchTo) {
                    case 3: return 0;
                    case 4: return 2;
                    default: return 4;
                }
            case 1:
                switch (switchTo) {
                    case 3: return 3;
                    case 4: return 1;
                    default: return 6;
                }
            default:
                switch (switchTo) {
                    case 3: return 5;
                    case 4: return 7;
                    default: return 8;
                }
        }
    }

    /**
     * Inverse of nextState for the first row: it returns the item from 0-2 that produced mode. Any
     * mode outside 0-8 gives 2.
     */
    private static int primaryOf(int mode) {
        switch (mode) {
            case 0:
            case 2:
            case 4:
                return 0;
            case 1:
            case 3:
            case 6:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Inverse for the second row, returning an id from 3-5. For example, mode 7 comes from
     * nextState(2, 4), so it gives 4. Modes 4, 6 and 8, and any value outside 0-8, give 5.
     */
    private static int secondaryOf(int mode) {
        switch (mode) {
            case 0:
            case 3:
                return 3;
            case 1:
            case 2:
                return 4;
            case 5:
                return 3;
            case 7:
                return 4;
            default:
                return 5;
        }
    }


    /**
     * onColor tints the first side lamp and offColor the second. Passing Color.CLEAR hides that
     * lamp and its shadow.
     */
    public static class SelectorLight extends SelectorItem {

        private final Color
                onColor, offColor;

        public SelectorLight(Color onColor, Color offColor, int id) {
            super(id, Assets.getInstance().buttonRegion, null);

            this.onColor = onColor;
            this.offColor = offColor;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // super draws the item background first, and the lamps are centered in icon's box on
            // top of it.
            drawLights(getX(), getY(), batch, onColor, offColor, icon);
        }
    }

    public static class SelectorButton extends IconButton {

        /**
         * Both lamps draw Color.WHITE until setColors runs.
         */
        private Color onColor = Color.WHITE, offColor = Color.WHITE;

        public SelectorButton(String style) {
            super(Assets.getInstance().buttonRegion, style);
        }

        /**
         * Both colors come from one state. For state 8 both are CLEAR, so only the middle lamp is
         * drawn.
         */
        public void setColors(int state) {
            onColor = colorFor(true, state);
            offColor = colorFor(false, state);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // The lamps are centered on iconHolder rather than on the whole button.
            drawLights(getX(), getY(), batch, onColor, offColor, iconHolder);
        }
    }


    /**
     * Receives the combined state 0-8 after each checked item, before the button is refreshed.
     */
    public interface SelectionListener {
        void onSelected(int state);
    }
}
