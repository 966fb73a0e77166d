/*
 * Builds a popup selector whose items are the entries of LightColors.OPTIONS, each drawn as a row
 * of three lamps with that option's color on the middle lamp. create builds and sizes the
 * LightButton first, then the private constructor fills a single-selection ButtonList with one
 * LightItem per option, starting on the first option's id. The button changes only when refresh
 * runs: it passes the selected id to LightButton.setColor, which looks the id up again in
 * LightColors.OPTIONS and keeps that option's color. Items and button both draw through drawLight,
 * so they show the same lamp layout.
 */
package se.nornevan.software.trafficbuilder.lights.selector;

import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import se.nornevan.software.trafficbuilder.IdLookup;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.signal.palette.LightColors;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.PopupSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectorItem;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;

public class LightSelector extends PopupSelector<SelectorItem> {

    /**
     * Tint for the two plain side lamps. White keeps the texture's own colors, and 0.65 alpha
     * makes them partly transparent.
     */
    private static final Color
            dimColor = new Color(1, 1, 1, 0.65f);


    /**
     * This is the same object handed to super, kept here typed as LightButton so refresh can call
     * setColor(int) on it.
     */
    private final LightButton button;


    /**
     * The button has to exist and be sized before the constructor runs, because the constructor
     * passes it straight to super.
     */
    public static LightSelector create() {

        LightButton lightButton = new LightButton(Strings.get("bp_color"));
        BaseScreen.sizeLabel(lightButton, false);
        return new LightSelector(lightButton);
    }

    private LightSelector(LightButton lightButton) {
        super(lightButton, 160);

        button = lightButton;

        // There is one item per option, in OPTIONS order. Each item's id is the option's own id,
        // not its array index.
        SelectorItem[] elements = new SelectorItem[LightColors.OPTIONS.length];
        for (int i = 0; i < LightColors.OPTIONS.length; i++) {
            elements[i] = new LightItem(LightColors.OPTIONS[i]);
            elements[i].setSize(46f, 46f);
        }

        // The list starts on the first option's id, but the button still draws white until refresh
        // copies an id over.
        setButtonList(new ButtonList<>(elements, LightColors.OPTIONS[0].getId()));

        getButtonList().setSingleSelection(true);
        getButtonList().setSelectable(true);
    }

    public void refresh() {
        button.setColor(getButtonList().getSelectedId());
    }


    /**
     * Centers a plain lamp, a colorLamp and a second plain lamp in actor's box, with the side
     * lamps 8 units either side of center. x and y are the owner's position, and actor's own
     * offset is added to them. All shadow copies are drawn first at +2, +2, so each lamp covers
     * its own shadow.
     */
    private static void drawLight (float x, float y, Batch batch, Color color, Actor actor) {
        float px = x + actor.getX();
        float py = y + actor.getY();
        float w = actor.getWidth();
        float h = actor.getHeight();

        batch.setColor(IconButton.SHADOW_COLOR);

        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 - 8 + 2,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2 + 2);
        // If the color has zero alpha, the middle shadow is skipped, so a transparent option
        // leaves the middle slot empty.
        if (color.a > 0) {
            batch.draw(Assets.getInstance().colorLamp,
                    px + (w - Assets.getInstance().colorLamp.getRegionWidth()) / 2 + 2,
                    py + (h - Assets.getInstance().colorLamp.getRegionHeight()) / 2 + 2);
        }
        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 + 8 + 2,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2 + 2);

        // The batch keeps its last color between draws, so each lamp sets its tint just before it
        // is drawn.
        batch.setColor(dimColor);
        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 - 8,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2);
        batch.setColor(color);
        batch.draw(Assets.getInstance().colorLamp,
                px + (w - Assets.getInstance().colorLamp.getRegionWidth()) / 2,
                py + (h - Assets.getInstance().colorLamp.getRegionHeight()) / 2);
        batch.setColor(dimColor);
        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 + 8,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2);
    }

    /**
     * Returns the color of the option whose id equals state. Only LightButton.setColor calls this.
     */
    private static Color colorOf(int state) {
        return
                IdLookup.find(LightColors.OPTIONS, state).getColor();
    }


    public static class LightItem extends SelectorItem {

        private final LaneRuleOption type;

        public LightItem(LaneRuleOption type) {
            super(type.getId(), Assets.getInstance().buttonRegion, null);

            this.type = type;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // The item's background is drawn first so the lamps sit on top. icon supplies the box
            // they are centered in.
            drawLight(getX(), getY(), batch, type.getColor(), icon);
        }
    }

    public static class LightButton extends IconButton {

        /**
         * Draws with Color.WHITE until setColor runs.
         */
        private Color color = Color.WHITE;

        public LightButton(String style) {
            super(Assets.getInstance().buttonRegion, style);
        }

        /**
         * Only stores the color looked up from state; the next draw shows it.
         */
        public void setColor(int state) {
            color = colorOf(state);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // The lamps are centered in iconHolder's box instead of the button's full size.
            drawLight(getX(), getY(), batch, color, iconHolder);
        }
    }
}
