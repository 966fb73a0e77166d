/*
 * Turns the quad region into a painted ground marking with a selectable colour style, optional
 * hatch bars, and a choice of being drawn below or above asphalt. The style sets the fill colour
 * and, for the default style only, switches on the water layers. The bar count switches the hatch
 * overlay on and picks its texture. Style id, hatch colour id, bar count and depth flag are saved
 * under the keys m, hc, b and s, and both load and copyFrom apply them through the same setters
 * the editor uses.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class StencilMask extends QuadRegion {
	
	private static final HatchStyle DEFAULT_STYLE;
	
	/**
	 * <p>
	 * This list is used to match the loaded color
	 * index to a drawing color.
	 */
	public static final HatchStyle[] STYLES;

	public static final LaneRuleOption[] HASH_BAR_COLORS;
	
	static {
		// Array positions do not match the ids given to each style; for example, styles[0] has id
		// 2, and the default style with id 4 sits last.
		final HatchStyle[] styles = new HatchStyle[9];
		styles[0] = new HatchStyle(DrawContext.OPTION_2, 2);
		styles[1] = new HatchStyle(DrawContext.OPTION_0, 0);
		styles[2] = new HatchStyle(DrawContext.OPTION_5, 5);
		styles[3] = new HatchStyle(DrawContext.OPTION_7, 7);
		styles[4] = new HatchStyle(DrawContext.OPTION_1, 1);
		styles[5] = new HatchStyle(DrawContext.OPTION_8, 8);
		styles[6] = new HatchStyle(DrawContext.OPTION_6, 6);
		styles[7] = new HatchStyle(DrawContext.OPTION_3, 3);
		DEFAULT_STYLE = new HatchStyle(DrawContext.OPTION_4, 4);
		styles[8] = DEFAULT_STYLE;
		STYLES = styles;
		HASH_BAR_COLORS = new LaneRuleOption[] {
			DrawContext.PrimaryColor,
			DrawContext.SecondaryColor
		};
	}
	
	/**
	 * Runs after the superclass constructor, so it replaces the fallback that getRegionColor
	 * stored during that constructor.
	 */
	private HatchStyle mColor = HatchStyle.findById(STYLES, 0);
	private com.badlogic.gdx.graphics.g2d.TextureRegion mHashTexture = Assets.getInstance().hashBars1;
	private int mBars = 0;
	
	private LaneRuleOption mHashBarColor = DrawContext.PrimaryColor;
	
	private boolean mUnderAsphalt = true;

	public StencilMask(LightType layer) {
		super(layer);
		
		// Do some sane defaults
		setBars(mBars);
		setUnderAsphalt(true);
	}
	
	@Override
	public LaneRuleOption getClosedColor() {
		return mHashBarColor;
	}
	
	public void setHashBarColor(LaneRuleOption option) {
		mHashBarColor = option;
	}
	
	@Override
	public void drawFront(DrawContext ctx) {
		// Exactly one of drawFront and drawSide paints the region, chosen by the depth flag.
		if (!mUnderAsphalt) {
			drawRegion(ctx);
		}
	}
	
	@Override
	public void drawSide(DrawContext ctx) {
		if (mUnderAsphalt) {
			drawRegion(ctx);
		}
	}
	
	@Override
	protected com.badlogic.gdx.graphics.g2d.TextureRegion getClosedTexture() {
		return mHashTexture;
	}
	
	public int getBars() {
		return mBars;
	}
	
	public void setBars(int bars) {
		// Any nonzero count turns the hatch on; 1 to 3 pick a texture, and any other value keeps
		// the previous texture.
		setClosedRegion(bars != 0);
		
		mBars = bars;
		
		switch (mBars) {
		case 0: break;
		case 1: mHashTexture = Assets.getInstance().hashBars1; break;
		case 2: mHashTexture = Assets.getInstance().hashBars2; break;
		case 3: mHashTexture = Assets.getInstance().hashBars3; break;
		}
	}
	
	// ===========================================================
	// Region color
	// ===========================================================
	
	@Override
	public LaneRuleOption getRegionColor() {
		// Also reached from the superclass constructor, before mColor is initialised
		if (mColor == null) {
			mColor = STYLES[0];
		}
		
		return mColor.color;
	}
	
	@Override
	public void save(DataWriter data) {
		super.save(data);
		
		data.put("m", mColor.getId());
		data.put("hc", mHashBarColor.getId());
		data.put("b", mBars);
		data.put("s", mUnderAsphalt);
	}
	
	@Override
	public void load(DataReader<Integer> data, DataWriter data2) {
		super.load(data, data2);
		
		// Each key falls back to the current value, so a save without that key leaves the current
		// setting in place.
		setStyle(LaneColor.findById(STYLES, data2.getInt("m", mColor.getId())));
		mHashBarColor = LaneColor.findById(DrawContext.ALL_OPTIONS, data2.getInt("hc", mHashBarColor.getId()));
		
		setBars(data2.getInt("b", mBars));
		setUnderAsphalt(data2.getBoolean("s", mUnderAsphalt));
		
		updateBounds();
	}
	
	public void setStyle(HatchStyle style) {
		mColor = style;
		
		// Only the default style (id 4) turns water on; choosing any other style turns it off
		// again.
		setWater(mColor.getId() == DEFAULT_STYLE.getId());
	}
	
	public void useDefaultStyle() {
		setStyle(DEFAULT_STYLE);
	}
	
	public HatchStyle getColor() {
		return mColor;
	}
	
	// ===========================================================
	// Depth ordering
	// ===========================================================
	
	public void setUnderAsphalt(boolean under) {
		mUnderAsphalt = under;
		// The render mask changes together with the flag that decides whether drawSide or
		// drawFront does the drawing: 1 when under asphalt, 2 otherwise.
		setRenderMask(under ? 1 : 2);
	}
	
	public boolean isUnderAsphalt() {
		return mUnderAsphalt;
	}
	
	public static class HatchStyle extends LaneColor {
		
		private final LaneRuleOption color;

		private HatchStyle(LaneRuleOption color, int index) {
			super(color.getColor(), index);
			this.color = color;
		}
	}
	
	@Override
	public void onCreated(OverlayBase other) {
		super.onCreated(other);
		
		if (other instanceof StencilMask) {
			final StencilMask region = (StencilMask) other;
			// Copies go through the setters, so the water layers, hatch state and render mask
			// follow the copied values.
			setStyle(region.getColor());
			setHashBarColor(region.getClosedColor());
			setBars(region.getBars());
			setUnderAsphalt(region.isUnderAsphalt());
		}
	}
}
