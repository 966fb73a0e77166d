/*
 * Builds a popup selector for LightColors.OPTIONS in which each item shows three lamps: a
 * phaseLamp, a colorLamp tinted with the option's color, and a plain lamp. create builds and sizes
 * the PhaseButton, then the private constructor fills a single-selection ButtonList with one
 * PhaseLight per option, starting on the first option's id. refresh passes the selected id to
 * PhaseButton.setState, which looks that id up in LightColors.OPTIONS and keeps the color for
 * drawing. Items and button both draw through drawPhase, so they stay alike.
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

public class PhaseSelector extends PopupSelector<SelectorItem> {

    /**
     * Tint for the two side lamps: white at 0.65 alpha, so the texture colors stay but show partly
     * transparent.
     */
    private static final Color
            dimColor = new Color(1, 1, 1, 0.65f);


    /**
     * This is the same object given to super, kept with its own type so refresh can call setState.
     */
    private final PhaseButton button;


    /**
     * The button is built and sized first because the constructor hands it to super before
     * anything else.
     */
    public static PhaseSelector create() {

        PhaseButton phaseButton = new PhaseButton(Strings.get("bp_color"));
        BaseScreen.sizeLabel(phaseButton, false);
        return new PhaseSelector(phaseButton);
    }

    private PhaseSelector(PhaseButton phaseButton) {
        super(phaseButton, 160);

        button = phaseButton;

        // Each item takes the option's own id, which can differ from its index in OPTIONS, and is
        // sized 46 by 46.
        SelectorItem[] elements = new SelectorItem[LightColors.OPTIONS.length];
        for (int i = 0; i < LightColors.OPTIONS.length; i++) {
            elements[i] = new PhaseLight(LightColors.OPTIONS[i]);
            elements[i].setSize(46f, 46f);
        }

        // The list starts on the first option's id. The button keeps drawing white until refresh
        // runs.
        setButtonList(new ButtonList<>(elements, LightColors.OPTIONS[0].getId()));

        getButtonList().setSingleSelection(true);
        getButtonList().setSelectable(true);
    }

    public void refresh() {
        button.setState(getButtonList().getSelectedId());
    }


    /**
     * Draws a phaseLamp on the left, a colorLamp in the middle and a plainLamp on the right, each
     * centered in actor's box and moved 8 units for the side lamps. Shadows are drawn first,
     * offset by +2 in x and y, so each lamp is drawn over its own shadow.
     */
    private static void drawPhase (float x, float y, Batch batch, Color color, Actor actor) {
        float px = x + actor.getX();
        float py = y + actor.getY();
        float w = actor.getWidth();
        float h = actor.getHeight();

        batch.setColor(IconButton.SHADOW_COLOR);

        batch.draw(Assets.getInstance().phaseLamp,
                px + (w - Assets.getInstance().phaseLamp.getRegionWidth()) / 2 - 8 + 2,
                py + (h - Assets.getInstance().phaseLamp.getRegionHeight()) / 2 + 2);
        // A middle color with zero alpha gets no shadow, and the lamp itself then draws invisibly.
        if (color.a > 0) {
            batch.draw(Assets.getInstance().colorLamp,
                    px + (w - Assets.getInstance().colorLamp.getRegionWidth()) / 2 + 2,
                    py + (h - Assets.getInstance().colorLamp.getRegionHeight()) / 2 + 2);
        }
        batch.draw(Assets.getInstance().plainLamp,
                px + (w - Assets.getInstance().plainLamp.getRegionWidth()) / 2 + 8 + 2,
                py + (h - Assets.getInstance().plainLamp.getRegionHeight()) / 2 + 2);

        // Batch color persists across draw calls, so the tint is reset before each lamp.
        batch.setColor(dimColor);
        batch.draw(Assets.getInstance().phaseLamp,
                px + (w - Assets.getInstance().phaseLamp.getRegionWidth()) / 2 - 8,
                py + (h - Assets.getInstance().phaseLamp.getRegionHeight()) / 2);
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
     * Returns the color of the LightColors option whose id is state. Only PhaseButton.setState
     * uses it.
     */
    private static Color colorOf(int state) {
        return
                IdLookup.find(LightColors.OPTIONS, state).getColor();
    }


    public static class PhaseLight extends SelectorItem {

        private final LaneRuleOption type;

        public PhaseLight(LaneRuleOption type) {
            super(type.getId(), Assets.getInstance().buttonRegion, null);

            this.type = type;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // The background is drawn by super first. The lamps are placed inside icon's box,
            // offset by this item's position.
            drawPhase(getX(), getY(), batch, type.getColor(), icon);
        }
    }

    public static class PhaseButton extends IconButton {

        /**
         * Draws with Color.WHITE until setState runs.
         */
        private Color color = Color.WHITE;

        public PhaseButton(String style) {
            super(Assets.getInstance().buttonRegion, style);
        }

        /**
         * Stores only the looked-up color, which the next draw uses.
         */
        public void setState(int state) {
            color = colorOf(state);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // The lamps are centered on iconHolder, not on the whole button.
            drawPhase(getX(), getY(), batch, color, iconHolder);
        }
    }
}
