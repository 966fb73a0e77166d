/*
 * The state handed to every draw call of the map renderer: the sprite batch in use, the colour,
 * tint and alpha it draws with (applied to the batch at every change, with a small stack for
 * pushState and popState), the current pass, the detail flags MapRenderer sets from the zoom,
 * the light (a RenderContext), the viewport's layer filter, and the named colour options of
 * markings, lanes, zone hatches and the raised and shadow looks. MapRenderer begins a stage
 * (nodes, roads, objects) before each group of draw calls; code that draws a thing in several
 * passes sets SHADOW_PASS, OBJECT_PASS or LIGHT_PASS first, and the thing asks isShadowPass,
 * isObjectPass or isLightPass.
 */
package se.nornevan.software.trafficbuilder.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.TimeUtils;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.core.world.objects.Palette;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.game.world.Environment;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;

public class DrawContext {

    // Passes. NO_PASS holds from the start of a frame until the first stage begins.
    private static final int NO_PASS = 0;
    private static final int NODE_PASS = 1;
    private static final int ROAD_PASS = 2;
    public static final int OBJECT_PASS = 3;
    public static final int SHADOW_PASS = 4;
    public static final int LIGHT_PASS = 5;
    public static final int LINE_PASS = 6;

    // Road markings (ids 1 and 2): white and yellow.
    public static final LaneRuleOption PrimaryColor = new LaneRuleOption(new Color(1f, 1f, 1f, 1f), 1);
    public static final LaneRuleOption SecondaryColor = new LaneRuleOption(new Color(1f, 0.82f, 0.1f, 1f), 2);

    // Lane surface colours, ids 11 to 17 in the order LaneElement.laneColors lists them.
    public static final LaneRuleOption LANE_COLOR_1 = new LaneRuleOption(new Color(0.30f, 0.50f, 0.80f, 1f), 11);
    /** Plain asphalt grey, the colour a lane has until something else is chosen. */
    public static final LaneRuleOption DEFAULT_LANE_COLOR = new LaneRuleOption(new Color(0.50f, 0.50f, 0.52f, 1f), 12);
    public static final LaneRuleOption LANE_COLOR_3 = new LaneRuleOption(new Color(0.35f, 0.35f, 0.37f, 1f), 13);
    public static final LaneRuleOption LANE_COLOR_4 = new LaneRuleOption(new Color(0.72f, 0.72f, 0.72f, 1f), 14);
    /** Red, for lanes only buses may use. */
    public static final LaneRuleOption BUS_LANE_COLOR = new LaneRuleOption(new Color(0.70f, 0.25f, 0.20f, 1f), 15);
    public static final LaneRuleOption LANE_COLOR_6 = new LaneRuleOption(new Color(0.65f, 0.45f, 0.25f, 1f), 16);
    public static final LaneRuleOption LANE_COLOR_7 = new LaneRuleOption(new Color(0.35f, 0.60f, 0.30f, 1f), 17);

    // Looks (ids 21 to 25): plain, the drop shadow under a raised piece, the raised top drawn
    // above it, the editor highlight and connection lines.
    public static final LaneRuleOption NORMAL = new LaneRuleOption(new Color(1f, 1f, 1f, 1f), 21);
    public static final LaneRuleOption SHADOW = new LaneRuleOption(Palette.SHADOW, 22);
    public static final LaneRuleOption ELEVATED = new LaneRuleOption(new Color(0.85f, 0.85f, 0.85f, 1f), 23);
    /**
     * Blue; MapRenderer.update changes its colour in place every frame, from a green of 124/255
     * at alpha 0.7 to 182/255 at alpha 0.2 as the pulse goes from 0 to 1.
     */
    public static final LaneRuleOption HIGHLIGHT_STYLE = new LaneRuleOption(new Color(0f, 0.6f, 1f, 0.45f), 24);
    public static final LaneRuleOption LINE_COLOR = new LaneRuleOption(new Color(0.2f, 0.6f, 1f, 0.8f), 25);

    // Zone hatch colours, OPTION_n with id 30 + n: white, yellow, red, blue, green, orange,
    // purple, grey and black.
    public static final LaneRuleOption OPTION_0 = new LaneRuleOption(new Color(1f, 1f, 1f, 1f), 30);
    public static final LaneRuleOption OPTION_1 = new LaneRuleOption(new Color(1f, 0.85f, 0.1f, 1f), 31);
    public static final LaneRuleOption OPTION_2 = new LaneRuleOption(new Color(0.85f, 0.2f, 0.15f, 1f), 32);
    public static final LaneRuleOption OPTION_3 = new LaneRuleOption(new Color(0.2f, 0.45f, 0.85f, 1f), 33);
    public static final LaneRuleOption OPTION_4 = new LaneRuleOption(new Color(0.25f, 0.65f, 0.3f, 1f), 34);
    public static final LaneRuleOption OPTION_5 = new LaneRuleOption(new Color(0.95f, 0.55f, 0.1f, 1f), 35);
    public static final LaneRuleOption OPTION_6 = new LaneRuleOption(new Color(0.55f, 0.3f, 0.7f, 1f), 36);
    public static final LaneRuleOption OPTION_7 = new LaneRuleOption(new Color(0.55f, 0.55f, 0.55f, 1f), 37);
    public static final LaneRuleOption OPTION_8 = new LaneRuleOption(new Color(0.1f, 0.1f, 0.1f, 1f), 38);

    /** Every option above; each id appears once, so a saved id finds its option here. */
    public static final LaneRuleOption[] ALL_OPTIONS = {
            PrimaryColor, SecondaryColor,
            LANE_COLOR_1, DEFAULT_LANE_COLOR, LANE_COLOR_3, LANE_COLOR_4, BUS_LANE_COLOR, LANE_COLOR_6, LANE_COLOR_7,
            NORMAL, SHADOW, ELEVATED, HIGHLIGHT_STYLE, LINE_COLOR,
            OPTION_0, OPTION_1, OPTION_2, OPTION_3, OPTION_4, OPTION_5, OPTION_6, OPTION_7, OPTION_8,
    };

    /** Saved states kept at most; a push past this forgets the oldest. */
    private static final int STACK_DEPTH = 16;

    private Batch batch;
    private float zoom = 1f;
    private float pulse = 1f;
    private Environment environment;
    private RenderContext renderContext = new RenderContext();
    private View viewport;
    private boolean editMode;

    private boolean drawShadows = true;
    private boolean drawTextures = true;
    private boolean drawBase = true;
    private boolean drawEdges = true;
    private boolean drawMarkings = true;
    private boolean drawFineDetail = true;
    private boolean drawSigns = true;
    private boolean drawLights = true;
    private boolean drawDecorations = true;

    private int pass = NO_PASS;
    /** False from setSpriteBatch until the first stage: a tint set then is the frame tint. */
    private boolean staged;
    private final Color frameTint = new Color(Color.WHITE);
    private final Color tint = new Color(Color.WHITE);
    private final Color color = new Color(Color.WHITE);
    private float alpha = 1f;

    private final State[] stack = new State[STACK_DEPTH];
    private int stackStart;
    private int stackSize;

    private final Filter filter = new Filter();
    private int savedBlendSrc = -1;
    private int savedBlendDst = -1;

    public DrawContext() {
        for (int i = 0; i < STACK_DEPTH; i++) {
            stack[i] = new State();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Set up by the renderer each frame

    /** Starts a frame: the batch to draw with; no stage, no pass and no saved state yet. */
    public void setSpriteBatch(Batch batch) {
        this.batch = batch;
        staged = false;
        pass = NO_PASS;
        stackSize = 0;
        color.set(Color.WHITE);
        alpha = 1f;
    }

    public Batch getBatch() {
        return batch;
    }

    /** The view's scale: 2 when zoomed in to twice the size, 0.5 when zoomed out. */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    /** The highlight pulse, from 1 to 2; markers grow by it. */
    public void setPulse(float pulse) {
        this.pulse = pulse;
    }

    public float getPulse() {
        return pulse;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The light of the frame; a 13:00 light until the renderer gives one. */
    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    public void setViewport(View viewport) {
        this.viewport = viewport;
    }

    /** True while the editor shows its highlights, so editor-only props and handles draw. */
    public void setHighlight(boolean highlight) {
        this.editMode = highlight;
    }

    public boolean isEditMode() {
        return editMode;
    }

    // Detail flags, set from the zoom by MapRenderer.

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
    }

    public void setDrawTextures(boolean drawTextures) {
        this.drawTextures = drawTextures;
    }

    public void setDrawBase(boolean drawBase) {
        this.drawBase = drawBase;
    }

    public void setDrawEdges(boolean drawEdges) {
        this.drawEdges = drawEdges;
    }

    public void setDrawMarkings(boolean drawMarkings) {
        this.drawMarkings = drawMarkings;
    }

    public void setDrawFineDetail(boolean drawFineDetail) {
        this.drawFineDetail = drawFineDetail;
    }

    public void setDrawSigns(boolean drawSigns) {
        this.drawSigns = drawSigns;
    }

    public void setDrawLights(boolean drawLights) {
        this.drawLights = drawLights;
    }

    public void setDrawDecorations(boolean drawDecorations) {
        this.drawDecorations = drawDecorations;
    }

    /** Shadows are drawn (setDrawShadows). */
    public boolean shadowsEnabled() {
        return drawShadows;
    }

    /** Road shadows and outlines are drawn (setDrawBase). */
    public boolean isRoadBaseEnabled() {
        return drawBase;
    }

    /** Junction node pieces are drawn (setDrawEdges). */
    public boolean isNodesEnabled() {
        return drawEdges;
    }

    /** Road decals are drawn (setDrawMarkings). */
    public boolean isRoadLabelsEnabled() {
        return drawMarkings;
    }

    /** Fine detail such as water layers is drawn (setDrawFineDetail). */
    public boolean isDetailEnabled() {
        return drawFineDetail;
    }

    /** Poles and signs are drawn (setDrawSigns). */
    public boolean isPoleVisible() {
        return drawSigns;
    }

    /**
     * True when light glows are left out: in daylight (intensity 0.5 or more, so from about 6:27
     * to 19:33) or while light detail is off (setDrawLights).
     */
    public boolean isDaylight() {
        return !drawLights || renderContext.getIntensity() >= 0.5f;
    }

    /**
     * Compares the daylight with a threshold from -0.5 to 0.5: intensity minus 0.5 is above it.
     * A vehicle with threshold 0.2 sees false below intensity 0.7 and lights up its rear lamps.
     */
    public boolean isAbove(float threshold) {
        return renderContext.getIntensity() - 0.5f > threshold;
    }

    /**
     * Blinkers go on and off once a second; phase shifts the blink by that part of a second, so at
     * any moment phase 0.5 shows the opposite of phase 0.
     */
    public boolean isBlinkHidden(float phase) {
        float t = (TimeUtils.millis() % 1000L) / 1000f + phase;
        t -= (float) Math.floor(t);
        return t >= 0.5f;
    }

    /** False while the renderer's viewport is set hidden. */
    public boolean isOnScreen() {
        return viewport == null || viewport.isVisible();
    }

    /**
     * The layer filter of the viewport: an item is shown when its collision mask shares a bit
     * with getFilter().getMask(). -5 (every bit but 4) by default, -1 without a viewport.
     */
    public Filter getFilter() {
        filter.mask = viewport == null ? -1 : viewport.getLevel();
        return filter;
    }

    // ---------------------------------------------------------------------------------------
    // Stages and passes

    public void beginNodes() {
        beginStage(NODE_PASS);
    }

    public void beginRoads() {
        beginStage(ROAD_PASS);
    }

    public void beginOverlay() {
        beginStage(OBJECT_PASS);
    }

    /**
     * A stage starts plain: colour white, alpha 1 and no saved states; the tint is kept.
     */
    private void beginStage(int stagePass) {
        staged = true;
        pass = stagePass;
        stackSize = 0;
        color.set(Color.WHITE);
        alpha = 1f;
        apply();
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public boolean isShadowPass() {
        return pass == SHADOW_PASS;
    }

    public boolean isObjectPass() {
        return pass == OBJECT_PASS;
    }

    public boolean isLightPass() {
        return pass == LIGHT_PASS;
    }

    /**
     * Back to a plain state between passes: no pass, no saved states, additive blending ended,
     * colour white and alpha 1, and the frame tint.
     */
    public void reset() {
        endAdditive();
        pass = NO_PASS;
        stackSize = 0;
        color.set(Color.WHITE);
        alpha = 1f;
        tint.set(frameTint);
        apply();
    }

    // ---------------------------------------------------------------------------------------
    // Colour, tint and alpha

    /** A copy of the current colour, so it can be set back later. */
    public Color getColor() {
        return new Color(color);
    }

    public void setColor(Color newColor) {
        color.set(newColor == null ? Color.WHITE : newColor);
        apply();
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
        apply();
    }

    /** Draws in the option's colour; null draws white. */
    public void setColor(LaneColor option) {
        setColor(option == null ? null : option.getColor());
    }

    /** Colour white and alpha 1; the tint stays. */
    public void resetColor() {
        color.set(Color.WHITE);
        alpha = 1f;
        apply();
    }

    /**
     * The colour shadows are drawn in: the red, green and blue of Palette.SHADOW (black) at the
     * light's shadow alpha, 0.35 by day and 0 at night.
     */
    public void useShadowColor() {
        color.set(Palette.SHADOW.r, Palette.SHADOW.g, Palette.SHADOW.b, renderContext.getShadowAlpha());
        apply();
    }

    /**
     * Multiplies every colour drawn after it. Set before the first stage of a frame, it is also
     * the frame tint, the one resetTint goes back to.
     */
    public void setTint(Color newTint) {
        tint.set(newTint == null ? Color.WHITE : newTint);
        if (!staged) {
            frameTint.set(tint);
        }
        apply();
    }

    /** Back to the frame tint, the light colour MapRenderer set at the start of the frame. */
    public void resetTint() {
        tint.set(frameTint);
        apply();
    }

    /** Alpha 0.5 draws the colour at half its own alpha; resetColor sets it back to 1. */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        apply();
    }

    /** Saves colour, tint and alpha and puts them on the batch. */
    public void pushState() {
        int slot;
        if (stackSize == STACK_DEPTH) {
            slot = stackStart;
            stackStart = (stackStart + 1) % STACK_DEPTH;
        } else {
            slot = (stackStart + stackSize) % STACK_DEPTH;
            stackSize++;
        }
        stack[slot].save(this);
        apply();
    }

    /** Restores the last saved state and drops it; with none saved the state stays. */
    public void popState() {
        if (stackSize > 0) {
            stackSize--;
            stack[(stackStart + stackSize) % STACK_DEPTH].restore(this);
        }
        apply();
    }

    /**
     * Restores the last saved state and keeps it saved, so each item of a group starts from the
     * same state.
     */
    public void nextItem() {
        if (stackSize > 0) {
            stack[(stackStart + stackSize - 1) % STACK_DEPTH].restore(this);
        }
        apply();
    }

    /** Readies the batch for drawing: begins it if needed and puts the current state on it. */
    public void beginSprites() {
        if (batch != null && !batch.isDrawing()) {
            batch.begin();
        }
        apply();
    }

    /** Adds what is drawn to what is below (flames, glows) until endAdditive. */
    public void beginAdditive() {
        if (batch == null) {
            return;
        }
        if (savedBlendSrc < 0) {
            savedBlendSrc = batch.getBlendSrcFunc();
            savedBlendDst = batch.getBlendDstFunc();
        }
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
    }

    /** Back to the blending in use before beginAdditive. */
    public void endAdditive() {
        if (batch == null || savedBlendSrc < 0) {
            return;
        }
        batch.setBlendFunction(savedBlendSrc, savedBlendDst);
        savedBlendSrc = -1;
        savedBlendDst = -1;
    }

    private void apply() {
        if (batch != null) {
            batch.setColor(tint.r * color.r, tint.g * color.g, tint.b * color.b, tint.a * color.a * alpha);
        }
    }

    /** The viewport's layer mask, see getFilter. */
    public static final class Filter {

        private int mask = -1;

        public int getMask() {
            return mask;
        }
    }

    private static final class State {

        private final Color color = new Color();
        private final Color tint = new Color();
        private float alpha;

        void save(DrawContext context) {
            color.set(context.color);
            tint.set(context.tint);
            alpha = context.alpha;
        }

        void restore(DrawContext context) {
            context.color.set(color);
            context.tint.set(tint);
            context.alpha = alpha;
        }
    }

    /** What the draw state asks of the renderer's viewport (MapRenderer.Viewport). */
    public interface View {

        int getLevel();

        boolean isVisible();
    }
}
